/*
 * Names three content kinds: comments, an article, or a plain web view.
 */
package com.galvavio.mobile.ui.webView.models

enum class ArticleType {
    COMMENTS, ARTICLE, WEB_VIEW
}
