// Stand-in for the Outbrain SDK's thumbnail entity (the SDK is not served here).
package com.fentario.OBSDK.Entities

class OBThumbnail(val url: String)
