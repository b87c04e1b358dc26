/*
 * Supplies a factory lambda that creates a new RequestDataUploader on each call.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.RequestDataUploader

internal val FlexiController.Companion.defaultRequestDataUploaderFactory: () -> RequestDataUploader
    get() = { RequestDataUploader() }
