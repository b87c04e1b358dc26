/*
 * Shows a text, a hyperlink or both, cut to a line budget with a trailing "more" marker, and
 * switches to the full content with a "less" marker when tapped. A caller passes the content, the
 * budget and the callbacks through init(). init() classifies the content into a state, measures it
 * with StaticLayout against the view's width, and builds the collapsed and expanded spannables
 * once. After that, taps only swap between those two prebuilt texts through toggleReadMore, which
 * keeps isExpanded in step and reports each change to the callbacks. Span colors and sizes come
 * from styled attributes or the setters, and are read when the text is drawn.
 */
package com.jalnovan.kscore.feed.view

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.Utils

import kotlin.math.abs

class ReadMoreClickableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Every method has an empty default body, so a listener overrides only the events it
         * needs; byUser is true for taps and false for the collapse that init triggers.
         */
        interface ReadMoreClickableTextViewCallbacks {
            fun onTextViewExpanded(byUser: Boolean) = Unit
            fun onTextViewCollapsed(byUser: Boolean) = Unit
            fun onHyperlinkClick() = Unit
        }
    }

    /**
     * Only toggleReadMore flips this and init() resets it to false, matching the collapsed text
     * that init always shows first.
     */
    var isExpanded = false
        private set

    /**
     * Each marker starts with a space that the underline spans skip (their start is length minus
     * marker length plus one), so only the word itself is underlined.
     */
    private val moreText = " עוד"
    private val lessText = " פחות"
    /**
     * A cut collapsed text ends with exactly this suffix, and isExpendable tests for it, so only a
     * cut text reacts to taps.
     */
    private val moreTextFull = "..." + moreText


    /**
     * setState picks one of these from which of the two strings is non-blank; measuring and both
     * text builders branch on it.
     */
    private val STATE_ONLY_TEXT = 1
    private val STATE_ONLY_HYPERLINK = 2
    private val STATE_BOTH = 3
    private val STATE_NONE = 0


    private var originalText: String = ""
    private var hyperLinkText = ""

    /**
     * Line budget set by init(); a value below 1 makes getLastCharacterIndexOnLine report no cut.
     */
    private var maxLines = Integer.MAX_VALUE

    private var state = STATE_NONE

    private var collapsedText = SpannableString("")
    private var expandedText = SpannableStringBuilder("")

    /**
     * A value of 0 means unset, and the spans then fall back to the view's own text size or
     * link/white color.
     */
    private var hyperLinkTextSize: Float
    private var hyperLinkTextColor: Int
    private var readMoreTextSize: Float
    private var readMoreTextColor: Int

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ReadMoreClickableTextView).apply {
            hyperLinkTextSize = getDimension(
                R.styleable.ReadMoreClickableTextView_hyperlinkTextSize,
                0f
            )
            hyperLinkTextColor = getColor(
                R.styleable.ReadMoreClickableTextView_hyperlinkTextColor,
                0
            )
            readMoreTextSize = getDimension(
                R.styleable.ReadMoreClickableTextView_readMoreTextSize,
                0f
            )
            readMoreTextColor = getColor(
                R.styleable.ReadMoreClickableTextView_readMoreTextColor,
                0
            )
            recycle()
        }
        // A tap on the whole view toggles only when the collapsed text was cut, so text that fits
        // never expands.
        setOnClickListener {
            if (isExpendable())
                toggleReadMore(true)
        }

    }

    fun isExpendable(): Boolean {
        return collapsedText.endsWith(moreTextFull)
    }

    /**
     * Nothing is shown until this runs; each call replaces the content, returns to the collapsed
     * view and rebuilds both spannables.
     */
    fun init(
        text: String,
        hyperLinkText: String,
        maxLines: Int,
        callBacks: ReadMoreClickableTextViewCallbacks
    ) {
        originalText = text
        this.hyperLinkText = hyperLinkText
        this.maxLines = maxLines
        this.callBacks = callBacks
        isExpanded = false
        // Must precede initReadMoreText, because the measuring and both builders read state.
        setState()
        initReadMoreText()
    }

    private var callBacks: ReadMoreClickableTextViewCallbacks? = null

    /**
     * Measuring needs the view width, so before layout it cuts nothing and the method re-posts
     * itself until the view has a width.
     */
    private fun initReadMoreText() {
        val lastIndexBeforeShowMore: Int = getLastCharacterIndexOnLine()

        collapsedText = when (state) {
            STATE_NONE -> {
                SpannableString("")
            }
            STATE_ONLY_HYPERLINK -> {
                // The cut leaves room for the marker. For example, a line end at 120 and a
                // 7-character moreTextFull give substring(0, 113), which is then trimmed, loses
                // one trailing dot or comma, and gets moreTextFull appended.
                SpannableString(if (lastIndexBeforeShowMore >= 0 && hyperLinkText.length > lastIndexBeforeShowMore) hyperLinkText.substring(
                    0,
                    abs(lastIndexBeforeShowMore - (moreTextFull.length))
                )
                    .trim().removeLastCharacterIfDotOrComma() + moreTextFull else hyperLinkText).apply {
                    // The link span covers the marker too, so in this state tapping "more" also
                    // reaches onHyperlinkClick through LinkMovementMethod.
                    setSpan(createHyperlinkSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (endsWith(moreTextFull))
                        setSpan(
                            createUnderlineSpan(),
                            length - moreText.length + 1,
                            length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                }
            }
            else -> {
                // In STATE_BOTH the marker is added even when the text fits (the cut point becomes
                // the full length), because the hyperlink only appears in the expanded text.
                SpannableString(if (lastIndexBeforeShowMore >= 0 && originalText.length > lastIndexBeforeShowMore || state == STATE_BOTH) originalText.substring(
                    0,
                    (if (lastIndexBeforeShowMore < 0) originalText.length else abs(lastIndexBeforeShowMore - (moreTextFull.length))).coerceAtMost(originalText.length)
                ).trim()
                    .removeLastCharacterIfDotOrComma() + moreTextFull else originalText).apply {
                    if (endsWith(moreTextFull))
                        setSpan(
                            createUnderlineSpan(),
                            length - moreText.length + 1,
                            length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                }
            }
        }

        // With no content, or a blank collapsed text, the expanded text is empty as well.
        expandedText = if (state != STATE_NONE && collapsedText.isNotBlank()) {
            when (state) {
                STATE_ONLY_HYPERLINK -> SpannableStringBuilder(hyperLinkText).apply {
                    setSpan(createHyperlinkSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(lessText)
                    setSpan(
                        createUnderlineSpan(),
                        length - lessText.length + 1,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                STATE_ONLY_TEXT -> SpannableStringBuilder(originalText).apply {
                    append(lessText)
                    setSpan(
                        createUnderlineSpan(),
                        length - lessText.length + 1,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                else -> SpannableStringBuilder(originalText).apply {
                    // For a 10-character text and a 5-character link the builder reaches 17
                    // characters, so the span runs from 11 to 17: the link plus its trailing
                    // newline, with the leading newline left out.
                    append("\n" + hyperLinkText + "\n")
                    setSpan(
                        createHyperlinkSpan(),
                        length - hyperLinkText.length - 1,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    append(lessText)
                    setSpan(
                        createUnderlineSpan(),
                        length - lessText.length + 1,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        } else SpannableStringBuilder("")

        // Not laid out yet: measure again once the view has a width
        if (collapsedText.isNotBlank()) {
            if (width > 0)
                // This also fires onTextViewCollapsed(false) on every init, once a width is known.
                setCollapsed(false)
            else
                post { initReadMoreText() }
        } else
            setCollapsed(false)
    }

    private fun setCollapsed(byUser: Boolean) {
        setText(collapsedText)
        // Drops the listener that setExpanded installs, so the parent may intercept touches again.
        setOnTouchListener(null)
        isVerticalFadingEdgeEnabled = false
        movementMethod = LinkMovementMethod.getInstance()

        callBacks?.onTextViewCollapsed(byUser)
    }

    private fun setExpanded(byUser: Boolean) {
        setText(expandedText)
        // While expanded, the parent is asked not to intercept touches so the view's own scrolling
        // can work; returning false lets normal handling (links, the click listener) still run.
        setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        isVerticalFadingEdgeEnabled = true
        movementMethod = LinkMovementMethod.getInstance()

        callBacks?.onTextViewExpanded(byUser)
    }

    fun toggleReadMore(byUser: Boolean) {
        isExpanded = !isExpanded
        if (isExpanded)
            setExpanded(byUser)
        else
            setCollapsed(byUser)

        // Each switch starts the newly shown text from the top.
        scrollTo(0, 0)
    }

    private fun createUnderlineSpan() = object : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            // Read at draw time, so later setter calls show up on the next redraw.
            ds.color = readMoreTextColor.takeIf { it != 0 } ?: context.getColor(R.color.white_60)
            ds.textSize = readMoreTextSize.takeIf { it > 0 }
                ?: this@ReadMoreClickableTextView.textSize
        }
    }

    private fun createHyperlinkSpan() = object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = hyperLinkTextColor.takeIf { it != 0 }
                ?: this@ReadMoreClickableTextView.linkTextColors.defaultColor
            ds.textSize =
                hyperLinkTextSize.takeIf { it > 0 } ?: this@ReadMoreClickableTextView.textSize

        }

        override fun onClick(widget: View) {
            // Link taps are delivered because both states install LinkMovementMethod.
            callBacks?.onHyperlinkClick()
        }
    }

    // End index of the last allowed line, or -1 when the text fits within maxLines; the text's
    // length (no cut) before layout
    private fun getLastCharacterIndexOnLine(): Int {
        if (width - paddingLeft - paddingRight <= 0)
            return if (state == STATE_ONLY_HYPERLINK) hyperLinkText.length else originalText.length
        return (if (state == STATE_ONLY_HYPERLINK) {
            StaticLayout.Builder.obtain(
                hyperLinkText,
                0,
                hyperLinkText.length,
                paint,
                width - paddingLeft - paddingRight
            ).build()
        } else {
            StaticLayout.Builder.obtain(
                originalText,
                0,
                originalText.length,
                paint,
                width - paddingLeft - paddingRight
            ).build()
        }).run {
            // Only when the text reaches maxLines lines is it cut, at the end of line maxLines.
            // The view's maxLines, not the layout's own (Layout.getMaxLines, API 35).
            val maxLines = this@ReadMoreClickableTextView.maxLines
            // For example, with 5 measured lines and maxLines 3, the cut is at getLineEnd(2); with
            // 2 lines, or maxLines 0, the result is -1 and nothing is cut.
            if (lineCount >= maxLines && maxLines in 1..lineCount) {
                val from = getLineStart(maxLines - 1)
                val last = getLineEnd(maxLines - 1)
                // An empty last allowed line yields -1, so no cut.
                if (from < last) last else -1
            } else -1
        }
    }

    /**
     * Drops one trailing dot or comma before "..." is appended, so "end." becomes "end" followed
     * by moreTextFull; an empty string is returned unchanged.
     */
    private fun String.removeLastCharacterIfDotOrComma() =
        if (isNotEmpty() && endsWith(".") || endsWith(",")) substring(0, length - 1) else this

    private fun setState() {
        state = when {
            // Blank strings count as absent, so whitespace-only content gives STATE_NONE.
            originalText.isBlank().not() && hyperLinkText.isBlank().not() -> STATE_BOTH
            originalText.isBlank() && hyperLinkText.isBlank().not() -> STATE_ONLY_HYPERLINK
            originalText.isBlank().not() && hyperLinkText.isBlank() -> STATE_ONLY_TEXT
            else -> STATE_NONE
        }
    }

    fun setHyperlinkTextSize(textSize: Float) {
        // The argument is in sp and is stored in pixels, the unit TextPaint.textSize expects.
        hyperLinkTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
            getDisplayMetricsOrSystem()
        )
    }

    fun setHyperlinkTextColor(color: Any) {
        // If the helper yields null, the previous color is kept.
        Utils.getColorIntOrNull(color, context, null)?.let {
            hyperLinkTextColor = it
        }
    }

    fun setReadMoreTextSize(textSize: Float) {
        readMoreTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
            getDisplayMetricsOrSystem()
        )
    }

    fun setReadMoreTextColor(color: Any) {
        Utils.getColorIntOrNull(color, context, null)?.let {
            readMoreTextColor = it
        }
    }

    private fun getDisplayMetricsOrSystem() = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
}
