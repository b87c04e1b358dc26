/*
 * Shows the app's settings screen: a view-binding layout with a header and a Compose area that
 * renders settings rows from the activity-scoped SettingsViewModel. onViewCreated sets up the
 * header, asks the ViewModel for font sizes, hides the activity's ad container and installs
 * Compose content. That content runs a fetch once and collects stateFlow, so SettingsScreen can
 * switch between a spinner, an error with retry, and the list. Every row tap goes through
 * handleNavigation, which clears reportPageViewDone, sends a click report and then opens a link,
 * sub-screen, share, mail or store intent, or counts taps toward the developer password dialog.
 * onResume reports a page view for whichever child sits in the settings container, and
 * onDestroyView clears the binding and coreViewModel, so neither may be used after it.
 */
package com.galvavio.mobile.ui.settings

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.FragmentSettingsBinding
import com.galvavio.mobile.ui.databinding.HeaderAppBinding
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.settings.controllers.ContactUsFragment
import com.galvavio.mobile.ui.settings.controllers.FontSizeFragment
import com.galvavio.mobile.ui.settings.controllers.NotificationFragment
import com.galvavio.mobile.ui.settings.models.SettingsItem
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel.SettingsUiState
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel.Status
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melbera.mako.VOD.utils.ChromeTabApi
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import org.json.JSONObject

/**
 * Extends CustomFragment, from which it uses coreViewModel, reportPageViewDone,
 * shouldReportIsRefreshed, reportIsInterstitial, fragmentContainerId, applyStatusBarPadding and
 * tryAgainLambda.
 */
class SettingsFragment : CustomFragment() {

    /**
     * Holds a binding only between onCreateView and onDestroyView; it is null before and after
     * that window.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if read while _binding is null, so callbacks that can fire after onDestroyView must
     * not reach it.
     */
    private val binding get() = _binding!!
    /**
     * Filled by a safe cast in onViewCreated, so it stays null when the host activity is not a
     * MainActivity and the ?. calls that use it then do nothing.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Scoped to the activity, so the loaded settings, saved scroll position and font sizes outlive
     * this fragment's view and are still there when the user comes back from a sub-screen.
     */
    internal val settingsViewModel: SettingsViewModel by activityViewModels()
    /**
     * Counts taps on the version row. Exactly the seventh tap opens the password dialog and later
     * taps do nothing until the count is reset by onResume, Cancel or a correct password.
     */
    private var numberOfTimePressed = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only inflates the binding layout and returns its root; Compose content is attached to
     * binding.settingsCompose later, in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Has to run here rather than in onCreateView because setHeader looks views up through
        // requireView(), which only exists once onCreateView has returned.
        setHeader()
        // Fetch font sizes info
        settingsViewModel.updateFontSize()
        // Establish access to the mainActivity
        mainActivity = activity as? MainActivity
        //Hide ad slot
        mainActivity?.adContainer?.visibility = View.GONE
        // Set the fragments container ID
        fragmentContainerId = R.id.settings_fragments_container
        // Setting up Jetpack Compose
        binding.settingsCompose.setContent {
            // Forces left-to-right layout for the whole tree, so Arrangement.Start means the left
            // edge; the rows then set right-to-left text direction on each Text instead.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // On ViewCreated side effect
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so it runs once each time this content enters composition and
                    // not on recomposition; it is cancelled if the composition is disposed.
                    onViewCreatedEffect()
                }
                // State collection in a lifecycle-aware manner
                val state by settingsViewModel.stateFlow.collectAsStateWithLifecycle()
                // Each new state emitted while the lifecycle is at least STARTED recomposes the
                // screen; any row tap is passed on to handleNavigation.
                SettingsScreen(state = state, onItemClick = { handleNavigation(it) })
            }
        }
    }

    /**
     * Hands this fragment to SettingsFetcher and suspends inside the LaunchedEffect scope, so
     * leaving composition cancels the fetch.
     */
    private suspend fun onViewCreatedEffect() = SettingsFetcher(this).fetch()

    /**
     * Suspends for as long as the scroll tracker collects, which is until the LaunchedEffect keyed
     * on this list state is cancelled.
     */
    private suspend fun saveScrollPosition(state: LazyListState) =
        SettingsListScrollTracker(state, this).collectScrollPosition()

    /**
     * Declared on RowScope so it can only be called from a Row-scoped content lambda, such as the
     * retry button's content in ErrorContent.
     */
    @Composable
    private fun RowScope.tryAgainLabel() = tryAgainLambda()

    /**
     * Picks the whole screen body from state.status; only the DONE branch uses the item data and
     * font sizes.
     */
    @Composable
    fun SettingsScreen(
        state: SettingsUiState,
        onItemClick: (SettingsItem) -> Unit
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            when (state.status) {
                Status.LOADING -> LoadingIndicator()
                // A retry calls fetchSettings on the ViewModel directly instead of going back
                // through SettingsFetcher as the first load does.
                Status.ERROR -> ErrorContent(onTryAgain = { settingsViewModel.fetchSettings() })
                Status.DONE -> SettingsList(state = state, onItemClick = onItemClick)
            }
        }
    }

    /*
    * LazyColumn for our rows
    * */
    @Composable
    fun SettingsList(
        state: SettingsUiState,
        onItemClick: (SettingsItem) -> Unit,
    ) {
        // The saved position is a pair of first visible item index and scroll offset, in the order
        // rememberLazyListState takes them.
        val savedScrollPos by settingsViewModel.scrollPosition.collectAsState()
        // rememberLazyListState reads these initial values only when it is first remembered, so
        // later emissions of savedScrollPos do not move the list. The restore only takes effect
        // when the view is rebuilt, for example on return from a sub-screen.
        val scrollState = rememberLazyListState(savedScrollPos.first, savedScrollPos.second)

        // Observe scrolling and save to ViewModel
        LaunchedEffect(scrollState) {
            saveScrollPosition(scrollState)
        }

        LazyColumn(state = scrollState) {
            // Rows are produced by index from state.data, and the when below chooses a composable
            // from item.type.
            items(state.data.size) { index ->
                val item = state.data[index]
                // A type string outside these five makes no row at all. For example, "arrow"
                // becomes SettingsRow(withIcon=true, withToggle=false), so the row shows an arrow
                // icon and then the text.
                when (item.type) {
                    "toggle" -> SettingsRow(
                        item,
                        fontSize = state.fontSize,
                        onItemClick = onItemClick,
                        withToggle = true
                    )

                    "arrow" -> SettingsRow(item, true, fontSize = state.fontSize, onItemClick = onItemClick)
                    "version" -> SettingsVersion(item, onItemClick)
                    "default" -> SettingsRow(item, false, fontSize = state.fontSize, onItemClick = onItemClick)
                    "divider" -> SettingsDivider(item, dividerFontSize = state.dividerFontSize)
                }
            }
        }
    }

    /**
     * Emits a fixed 60dp row followed by a 1dp separator. Both go straight into the caller's scope
     * as siblings, so inside a lazy item they stack vertically.
     */
    @Composable
    fun SettingsRow(
        item: SettingsItem,
        withIcon: Boolean = false,
        withToggle: Boolean = false,
        fontSize: Float,
        onItemClick: (SettingsItem) -> Unit
    ) {
        // Taken from the composition so the preference lookup and colour lookups work without the
        // fragment being attached.
        val context = LocalContext.current
        // rememberSaveable keeps the value across configuration changes. Every row reads the
        // mini-player preference for its first value, but only rows built with withToggle show it.
        val checkedState = rememberSaveable {
            mutableStateOf(
                Utils.getBoolFromPreferences(
                    context,
                    context.resources.getString(R.string.mini_player_pref)
                )
            )
        }
        Row(
            modifier = Modifier
                .height(60.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Arrow rows put the icon first, which is the left edge under the LTR provider.
            if (withIcon) {
                Icon(
                    painter = painterResource(id = R.drawable.arrow_left),
                    contentDescription = null,
                )
            }
            if (withToggle) {
                // The local state is set before the callback, so the switch moves at once; the
                // callback then persists and reports by the item's buttonTag.
                MaterialSwitch(
                    checked = checkedState.value,
                    onSwitchToggled = {
                        checkedState.value = it
                        onSwitchToggled(item.buttonTag, it)
                    }
                )
            }
            // Define the custom font
            val yonitFont = FontFamily(Font(R.font.yonit_regular, FontWeight.Normal))
            // Only the text is clickable, so taps on the icon or the switch do not reach
            // onItemClick. The fontSize value is used directly as sp, so 14f becomes 14.sp.
            Text(
                text = item.displayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(item) },
                textAlign = TextAlign.Start,
                style = TextStyle(
                    fontSize = fontSize.sp, // Dynamic font size
                    fontFamily = yonitFont,
                    textDirection = TextDirection.Rtl
                )
            )
        }
        // This separator is drawn under every regular row, inset 16dp on both sides, in the same
        // grey used for divider bands.
        Box(modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(1.dp)
            .background(
                Color(
                    ContextCompat.getColor(
                        context,
                        R.color.greyE4E4E5_60_precent
                    )
                )
            )
        )
    }

    /**
     * Draws a full-width grey band with an optional caption and no click handling.
     */
    @Composable
    fun SettingsDivider(item: SettingsItem, dividerFontSize: Float) {
        // Context is needed for ContextCompat colour lookups inside a composable.
        val context = LocalContext.current
        // An empty displayName gives a 24dp plain spacer; any text gives a 46dp band, so a
        // one-line caption fits under the 6dp top padding.
        val dHeight = if (item.displayName.isEmpty()) 24.dp else 46.dp
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dHeight)
                .background(
                    Color(
                        ContextCompat.getColor(
                            context,
                            R.color.greyE4E4E5_60_precent
                        )
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Define the custom font
            val yonitFont = FontFamily(Font(R.font.yonit_regular, FontWeight.Normal))
            // TextAlign.End under the forced LTR direction places the caption on the right edge.
            Text(
                text = item.displayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 6.dp, end = 16.dp),
                style = TextStyle(
                    color = Color(ContextCompat.getColor(context, R.color.grey_6C6C6C)),
                    fontSize = dividerFontSize.sp,
                    fontFamily = yonitFont
                ),
                textAlign = TextAlign.End
            )
        }
    }

    /**
     * The version row ignores state.fontSize and always uses 14sp centred text, and it draws no
     * separator beneath it.
     */
    @Composable
    fun SettingsVersion(
        item: SettingsItem,
        onItemClick: (SettingsItem) -> Unit
    ) {
        Row(
            modifier = Modifier
                .height(60.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Define the custom font
            val yonitFont = FontFamily(Font(R.font.yonit_regular, FontWeight.Normal))
            // The click passes the item on like the other rows; handleNavigation counts it only
            // when the item's link matches none of the named actions.
            Text(
                text = item.displayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(item) },
                fontSize = 14.sp,
                fontFamily = yonitFont,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Acts only on the "toggle_mini_player" tag; null or any other tag is ignored. The preference
     * is saved before the engagement report, so a failure in reporting cannot undo the saved
     * value.
     */
    private fun onSwitchToggled(buttonTag: String?, isChecked: Boolean) {
        when (buttonTag) {
            "toggle_mini_player" -> {
                Utils.saveBoolToPreferences(
                    context,
                    resources.getString(R.string.mini_player_pref),
                    isChecked
                )
                // For isChecked=true the report carries engagement_type "interaction" and
                // engagement_details "sticky_player_on"; for false it carries "sticky_player_off".
                val details = JSONObject()
                details.put("engagement_type", "interaction")
                if (isChecked) {
                    details.put("engagement_details", "sticky_player_on")
                } else {
                    details.put("engagement_details", "sticky_player_off")
                }
                coreViewModel.genericReport(EventType.engagement, details)
            }
        }
    }

    /**
     * Wraps the Material3 Switch with colours chosen from the current checked value.
     */
    @Composable
    fun MaterialSwitch(
        checked: Boolean,
        onSwitchToggled: (Boolean) -> Unit
    ) {
        // Get colors from Compose `colorResource()`
        val whiteColor = colorResource(id = R.color.white)
        // colorResource is used instead of ContextCompat because it resolves inside composition.
        val grayColor = colorResource(id = R.color.gray)
        val redColor = colorResource(id = R.color.red_read_more)

        // Thumb and track colors by checked state
        val thumbColor = if (checked) whiteColor else grayColor
        // Both colour pairs are computed from checked and passed to both the checked and unchecked
        // slots, so checked gives a white thumb on a red track and unchecked gives a grey thumb on
        // a white track.
        val trackColor = if (checked) redColor else whiteColor

        Switch(
            checked = checked,
            onCheckedChange = onSwitchToggled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = thumbColor,
                checkedTrackColor = trackColor,
                uncheckedThumbColor = thumbColor,
                uncheckedTrackColor = trackColor
            )
        )
    }

    /**
     * Runs on every return to the foreground, including coming back from a sub-screen.
     */
    override fun onResume() {
        super.onResume()
        // Resets the tap counter, so the seven version taps must all happen within one resumed
        // period.
        numberOfTimePressed = 0
        // The null check matters because onDestroyView sets coreViewModel to null.
        // reportPageViewDone stops a repeat report until handleNavigation clears it on the next
        // tap.
        if (coreViewModel != null && !reportPageViewDone) {
            // Get the fragment currently in the settings container
            val currentFragment =
                requireActivity().supportFragmentManager.findFragmentById(R.id.settings_fragments_container)
            // Determine which fragment is currently being displayed and report the corresponding page view
            when (currentFragment) {
                is NotificationFragment -> {
                    // Sub-screen page views pass false, so reportPageViewDone stays false and the
                    // settings page view is reported again when the user returns.
                    reportPv(resources.getString(R.string.notifications_pv), false)
                }

                is FontSizeFragment -> {
                    reportPv(resources.getString(R.string.fontsize_pv), false)
                }

                is ContactUsFragment -> {
                    reportPv(resources.getString(R.string.contact_pv), false)
                }

                else -> {
                    // Default to the settings fragment if no specific sub-fragment is detected
                    reportPv(resources.getString(R.string.settings_pv), true)
                }
            }
        }
    }

    /**
     * Shows an indeterminate spinner centred in the full screen area.
     */
    @Composable
    fun LoadingIndicator() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = colorResource(R.color.red_read_more)
            )
        }
    }

    /**
     * Shows a centred error icon, a message and a retry button, and hands the button's click to
     * onTryAgain.
     */
    @Composable
    fun ErrorContent(
        onTryAgain: () -> Unit
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Big error icon
            Icon(
                painter = painterResource(id = R.drawable.message_general_error_icon),
                contentDescription = null,
                modifier = Modifier.size(120.dp),
                tint = colorResource(R.color.red_read_more)
            )

            // Error message (loaded from strings)
            Text(
                text = stringResource(id = R.string.error_message),
                modifier = Modifier.padding(20.dp)
            )

            // Material 3 button
            FilledTonalButton(
                onClick = onTryAgain,
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = colorResource(R.color.red_read_more),
                    contentColor = Color.White,
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.LightGray
                )
            ) {
                // Called inside the button's Row-scoped content, which is why tryAgainLabel is a
                // RowScope extension.
                tryAgainLabel()
            }
        }
    }

    /*
    * Set header
    * */
    private fun setHeader() {
        // Add Status Bar padding
        applyStatusBarPadding(binding.settingsHeader.root)

        // Bind the including layout
        val includedBinding = HeaderAppBinding.bind(requireView().findViewById(R.id.settings_header))
        // Determine the back icon visibility
        binding.settingsHeader.back.visibility = View.VISIBLE
        //Set back pressed listener
        binding.settingsHeader.back.setOnClickListener() {
            // Reported before popBackStack, while the fragment is still attached and its resources
            // are readable.
            coreViewModel.reportFabricatedClick(
                getString(R.string.common_navbar),
                getString(R.string.back_tag)
            )
            val navController = findNavController()
            // Pops this destination off the navigation back stack, returning to whatever screen
            // opened settings.
            navController.popBackStack()
        }

        // Logo and title are made visible only when the title resource is non-empty; otherwise the
        // header keeps its layout defaults.
        val titleText = resources.getString(R.string.settings_header_title)
        if (titleText.isNotEmpty()) {
            // Show app logo and title
            includedBinding.appLogo.visibility = View.VISIBLE
            includedBinding.appLogo.setImageResource(R.drawable.app_logo_lines)
            includedBinding.channelTitle.visibility = View.VISIBLE
            includedBinding.channelTitle.text = titleText
        }
    }

    /**
     * The order is fixed: clear the page-view flag so the next onResume reports again, send the
     * click report for buttonTag, then dispatch on link. The first matching branch wins.
     */
    private fun handleNavigation(settingsItem: SettingsItem) {
        reportPageViewDone = false
        clickReport(settingsItem.buttonTag)
        when {
            // Checked first, so any link with this prefix, including https ones, opens in a custom
            // tab even if the item's type is "version".
            settingsItem.link.startsWith("http") -> {
                // Open the link in Chrome Custom Tabs
                ChromeTabApi().openLinkInChromeTab(requireActivity(), settingsItem.link)
            }
            settingsItem.link == "ContactUs" -> {

                val navController = findNavController()
                val bundle = Bundle()
                // The contact screen receives id 4 and the URL that MainConfig returns for
                // "contactUsApi".
                bundle.putInt("id", 4)
                bundle.putString("url", MainConfig.main.getCurrentSource("contactUsApi"))
                navController.navigate(R.id.action_settingsFragment_to_contactUsFragment, bundle)
            }
            settingsItem.link == "share" -> {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, settingsItem.shareTitle)
                    // The share text is the subtitle and the URL joined by one space.
                    putExtra(Intent.EXTRA_TEXT, "${settingsItem.shareSubtitle} ${settingsItem.shareUrl}")
                }
                // A chooser makes the user pick the target app on every share.
                startActivity(Intent.createChooser(shareIntent, "שתף"))
            }
            settingsItem.link == "store" -> {
                // Check if the device is Huawei
                if (Utils.isHuawei()) {
                    // The vendor store path has its own fallback inside openHuaweiAppGallery.
                    openHuaweiAppGallery()
                } else {
                    // If not Huawei, open normally in Google Play
                    val uri = "market://details?id=${mainActivity?.packageName}".toUri()
                    // NO_HISTORY keeps the store out of this task's back stack, and MULTIPLE_TASK
                    // with NEW_DOCUMENT opens it as a separate task.
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                        addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        )
                    }
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "http://play.google.com/store/apps/details?id=${mainActivity?.packageName}".toUri()
                            )
                        )
                    }
                }
            }
            settingsItem.link == "mail" -> {
                // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps. The recipient
                // is given both in the URI and in EXTRA_EMAIL, and the body is built from device
                // data by Utils.
                val mailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = "mailto:${settingsItem.to}".toUri()
                    putExtra(Intent.EXTRA_SUBJECT, settingsItem.subject)
                    putExtra(Intent.EXTRA_TEXT, Utils.buildMessageFromDeviceData(context).toString())
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(settingsItem.to))
                }
                startActivity(Intent.createChooser(mailIntent, "צור קשר באמצעות:"))
            }
            settingsItem.link == "fontSizeView" -> {
                val navController = findNavController()
                navController.navigate(R.id.action_settingsFragment_to_fontSizeFragment)
            }
            settingsItem.link == "notification" -> {
                val navController = findNavController()
                navController.navigate(R.id.action_settingsFragment_to_notificationsFragment)
            }
            // Reached only when link matches none of the branches above, so a version item whose
            // link is one of those actions is never counted.
            settingsItem.type == "version" -> {
                // Count taps on the version row
                numberOfTimePressed++

                // Check if the button is pressed exactly 7 times
                if (numberOfTimePressed == 7) {
                    // Show alert with two options
                    showPasswordDialog()
                }
            }
        }
    }

    /**
     * Builds a password prompt that stays open until the right input or Cancel;
     * setCancelable(false) means back and outside taps do not close it.
     */
    private fun showPasswordDialog() {
        val context = requireContext()
        // Create an input field
        val inputEditText = TextInputEditText(context)
        // The password variation masks the typed characters.
        inputEditText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        val inputLayout = TextInputLayout(context).apply {
            hint = "Enter Password"
            // setPadding takes raw pixels, not dp, so the actual inset changes with screen
            // density.
            setPadding(32, 16, 32, 0)
            addView(inputEditText)
        }
        // Build the dialog
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle("Developer Mode")
            .setView(inputLayout)
            .setPositiveButton("OK", null) // Set to null to override the click behavior
            .setNegativeButton("Cancel") { dialogInterface, _ ->
                numberOfTimePressed = 0
                // Cancel resets the counter, so seven more taps are needed to reopen the dialog.
                dialogInterface.dismiss()
            }
            .setCancelable(false)
            .create()

        // Override the positive button behavior after the dialog is shown
        dialog.setOnShowListener {
            // getButton only returns the button once the dialog is shown, which is why this is set
            // in the show listener. Passing null at build time keeps the default handler from
            // closing the dialog on every press.
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // An empty field gives an empty string, so the comparison below never sees null.
                val enteredPassword = inputEditText.text?.toString() ?: ""
                // A wrong entry sets the layout's error text and leaves the dialog open for
                // another try.
                if (enteredPassword == "DEVELOPER_PASSWORD") {
                    numberOfTimePressed = 0
                    // Password is correct, navigate to the developer mode fragment
                    // Dismiss the dialog
                    dialog.dismiss()
                    val navController = findNavController()
                    val bundle = Bundle()
                    // Gives the developer screen the same id 4 bundle key that the contact screen
                    // receives.
                    bundle.putInt("id", 4)
                    navController.navigate(
                        R.id.action_settingsFragment_to_developerModeFragment, bundle
                    )
                } else {
                    // Password is incorrect, show error message
                    inputLayout.error = "Wrong password"
                }
            }
        }
        // Show the dialog
        dialog.show()
        // Set the background drawable for the dialog window
        dialog.window?.setBackgroundDrawableResource(R.drawable.settings_bg)
    }

    /**
     * Finds the activities that handle an appmarket: details URI and starts the first one whose
     * package is the vendor app store, named explicitly; if none matches, it opens the store's web
     * page.
     */
    private fun openHuaweiAppGallery() {
        val craftParamsIntent = Intent(Intent.ACTION_VIEW).apply {
            data = "appmarket://details?id=${requireActivity().packageName}".toUri()
        }
        // Flags 0 means no extra filtering, so every resolved activity is checked.
        val resInfoList = requireActivity().packageManager.queryIntentActivities(craftParamsIntent, 0)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.applicationInfo.packageName
            if (packageName == "com.huawei.appmarket") {
                val cn = ComponentName(
                    packageName,
                    resolveInfo.activityInfo.name
                ) // create activity component name
                // NEW_TASK, RESET_TASK_IF_NEEDED and CLEAR_TOP open the store in its own task and
                // bring an existing instance forward.
                craftParamsIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // Setting the component makes the intent explicit, so the system shows no chooser.
                craftParamsIntent.component = cn
                requireActivity().startActivity(craftParamsIntent)
                // Returns after the first match, so the web fallback runs only when no installed
                // activity belongs to that package.
                return
            }
        }
        // If the Huawei App Gallery is not installed, open through the web
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            "https://appgallery.cloud.huawei.com/marketshare/app/APPGALLERY_APP_ID".toUri()
        )
        requireActivity().startActivity(webIntent)
    }

    /*
    * Report the click event for the given button tag
    * */
    private fun clickReport(buttonTag: String) {
        // Each branch fills this object at most once, and tags not listed here send nothing. For
        // example, "rate_us" sends engagement_type "interaction" and engagement_details "rate_us",
        // while "privacy" sends a fabricated click on the settings page with the privacy tag.
        val details = JSONObject()
        when (buttonTag) {
            "share" -> {
                // The try covers the report call as well as put, so any exception from
                // genericReport is caught here too.
                try {
                    details.put("engagement_type", "share")
                    details.put("engagement_details", "general")
                    coreViewModel.genericReport(EventType.engagement, details)
                } catch (e: Exception) {
                }
            }

            "privacy" -> {
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.privacy_tag)
                )
            }

            "terms_of_use" -> {
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.terms_of_use_tag)
                )
            }

            "red_mail" -> {
                try {
                    details.put("engagement_type", "interaction")
                    details.put("engagement_details", "red_mail")
                    coreViewModel.genericReport(EventType.engagement, details)
                } catch (e: Exception) {
                }
            }

            "rate_us" -> {
                try {
                    details.put("engagement_type", "interaction")
                    details.put("engagement_details", "rate_us")
                    coreViewModel.genericReport(EventType.engagement, details)
                } catch (e: Exception) {
                }
            }

            "whatsApp" -> {
                try {
                    details.put("engagement_type", "interaction")
                    details.put("engagement_details", "whatsapp_contact")
                    coreViewModel.genericReport(EventType.engagement, details)
                } catch (e: Exception) {
                }
            }

            "contact_us" -> {
                try {
                    details.put("engagement_type", "interaction")
                    details.put("engagement_details", "contact_us")
                    coreViewModel.genericReport(EventType.engagement, details)
                } catch (e: Exception) {
                }
                // contact_us is the only tag that sends both an engagement report and a fabricated
                // click.
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.contact_tag)
                )
            }

            "font_size" -> {
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.font_size_tag)
                )
            }

            "about" -> {
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.about_tag)
                )
            }

            "notification" -> {
                coreViewModel.reportFabricatedClick(
                    resources.getString(R.string.settings_pv),
                    resources.getString(R.string.notifications_tag)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // coreViewModel is nulled together with the binding, which is why onResume checks it for
        // null before reporting.
        coreViewModel = null
        _binding = null
    }


    /**
     * Helper function to handle the reporting of PV and resetting state variables.
     * @param type The tag/type of the PV.
     * @param shouldSetReportDone The status to use for reportPageViewDone.
     */
    private fun reportPv(type: String, shouldSetReportDone: Boolean) {
        // Passes the inherited refresh and interstitial flags with this page view, then clears
        // them so each flag goes out with one report only.
        coreViewModel.getCustomPage(type, shouldReportIsRefreshed, false, reportIsInterstitial)
        // Set the status variable
        reportPageViewDone = shouldSetReportDone
        // Reset state variables
        shouldReportIsRefreshed = false
        reportIsInterstitial = false
    }

    /*
    * Previews
    *  */
    @Composable
    @Preview(name = "SettingsRow Preview (arrow)")
    fun SettingsRowPreview_Arrow() {
        // Builds an unattached fragment just to call its composable members; SettingsRow needs
        // only LocalContext, so it renders without a host activity.
        val fragment = SettingsFragment()
        val settingsItem = SettingsItem(
            displayName = "N12 התראות",
            type = "arrow"
        )
        // Matches what SettingsList passes for an "arrow" item: icon on, toggle off, and 14sp
        // text.
        fragment.SettingsRow(item = settingsItem, withIcon = true, withToggle = false, fontSize = 14f, onItemClick = {})
    }

    @Composable
    @Preview(name = "SettingsRow Preview (toggle)")
    fun SettingsRowPreview_Toggle() {
        val fragment = SettingsFragment()
        val settingsItem = SettingsItem(
            displayName = "נגן צף בעמוד הבית",
            type = "toggle",
            buttonTag = "toggle_mini_player"
        )
        // The toggle preview still reads its checked value from the mini-player preference in the
        // preview context.
        fragment.SettingsRow(item = settingsItem, withIcon = false, withToggle = true, fontSize = 14f, onItemClick = {})
    }

    @Composable
    @Preview(name = "SettingsRow Preview (default)")
    fun SettingsRowPreview_Default() {
        val fragment = SettingsFragment()
        val settingsItem = SettingsItem(
            displayName = "אודות",
            type = "default"
        )
        // A "default" row shows only text and the separator beneath it.
        fragment.SettingsRow(item = settingsItem, withIcon = false, withToggle = false, fontSize = 14f, onItemClick = {})
    }

    @Composable
    @Preview(name = "SettingsList Preview")
    fun SettingsScreenPreview() {
        // Covers every row type SettingsList handles, including one empty divider (24dp) and one
        // captioned divider (46dp).
        val testItems = listOf(
            SettingsItem(
                displayName = "N12 התראות",
                type = "arrow"
            ),
            SettingsItem(
                displayName = "",
                type = "divider"
            ),
            SettingsItem(
                displayName = "גודל גופן",
                type = "arrow"
            ),
            SettingsItem(
                displayName = "נגן צף בעמוד הבית",
                type = "toggle"
            ),
            SettingsItem(
                displayName = "כיבוי יוביל לביטול הופעתו של הנגן באופן קבוע",
                type = "divider"
            ),
            SettingsItem(
                displayName = "אודות", type = "default"
            ),
            SettingsItem(
                displayName = "צור קשר", type = "arrow"
            ),
            SettingsItem(
                displayName = "המייל האדום", type = "default"
            ),
            SettingsItem(
                displayName = "לפנייה ב-WhatsApp",
                type = "default"
            ),
            SettingsItem(
                displayName = "גרסה 28.0",
                type = "version"
            )
        )

        // SettingsUiState is built from data alone, so status, font sizes and other fields keep
        // their default values.
        SettingsList(state = SettingsUiState(data = testItems), onItemClick = {})
    }

    @Composable
    @Preview(name = "Loading Indicator Preview")
    fun LoadingIndicatorPreview() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Draws a fixed arc at 60 percent instead of the indeterminate spinner the real
            // LoadingIndicator shows.
            CircularProgressIndicator(
                progress = 0.6f, // Set an arbitrary progress (0.0 to 1.0)
                color = colorResource(R.color.red_read_more)
            )
        }
    }

    @Composable
    @Preview(name = "Error Message Preview")
    fun ErrorContentPreview() {
        val fragment = SettingsFragment()
        // Passes a no-op retry, so the button does nothing in the preview.
        fragment.ErrorContent(onTryAgain = {})
    }
}
