/*
 * Shows a web page in a WebView behind a progress dialog that init opens and the WebViewClient
 * closes. Page permissions go only to the origin of url. File inputs go through a system chooser,
 * and fileChooserCallback carries each request to onActivityResult. Downloads and long-pressed
 * links leave the WebView through handleURI. onViewCreated must run init before installing the
 * listeners, and loadUrl comes last.
 */
package com.valtavo.iprovpn.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.databinding.FragmentWebViewBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar

/**
 * Loads url in an embedded WebView and shows name as the title; url also sets the origin that may
 * be granted page permissions. Both default to "", so the system can rebuild the fragment after
 * recreation (MainActivity then opens its first screen again).
 */
class WebViewFragment(var url : String = "", var name : String = "") : BaseFragment() {

    lateinit var binding: FragmentWebViewBinding
    /**
     * Pending file request from the page. Only one is kept, and it is set back to null once
     * answered.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Created in init, so it is null before onViewCreated; the client callbacks use safe calls for
     * that reason.
     */
    var mDialogBoxes: DialogsBox? = null

    companion object{
        fun newInstance(url : String,name : String) = WebViewFragment(url,name)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWebViewBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        binding.webViewsignup.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                mDialogBoxes?.hideProgress()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // This is also called for failed subresources, not only the main page, so a failed
                // image also hides the dialog.
                mDialogBoxes?.hideProgress()
            }
        }

        binding.webViewsignup.webChromeClient = object : WebChromeClient() {



            override fun onPermissionRequest(request: PermissionRequest) {
                // When the origin matches, every requested resource is granted at once; any other
                // origin is denied outright.
                if (isPageOrigin(request.origin)) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
            override fun onShowFileChooser(vw: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // An earlier request that is still waiting is answered with null, which cancels it
                // before the new one takes its place.
                if (fileChooserCallback != null) {
                    fileChooserCallback?.onReceiveValue(null)
                }
                fileChooserCallback = filePathCallback


                // Offers any openable file of any type; the accept types in fileChooserParams are
                // not applied.
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)

                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)

                contentSelectionIntent.type = "*/*"

                val chooserIntent = Intent(Intent.ACTION_CHOOSER)

                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)

                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(chooserIntent, 0)

                // Returning true tells the WebView that this callback will be answered later.
                return true
            }


        }

        // A back key-down steps back in WebView history and is consumed. With no history, and for
        // other keys and key-up, false lets normal handling run. MotionEvent.ACTION_DOWN has the
        // same value, 0, as KeyEvent.ACTION_DOWN.
        binding.webViewsignup.setOnKeyListener { view, i, keyEvent ->
            val webView = view as WebView
            if (keyEvent.action == MotionEvent.ACTION_DOWN) {
                if (i == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack()
                    return@setOnKeyListener true
                }
            }
            false
        }


        binding.webViewsignup.setDownloadListener { url, _, _, _, _ -> handleURI(url) }

        binding.webViewsignup.setOnLongClickListener { view ->
            val webView = view as WebView
            // extra holds the URL of the pressed link or image, or null for other targets, which
            // handleURI ignores. Returning true consumes the press.
            val url = webView.hitTestResult.extra
            handleURI(url)
            true
        }

        binding.webViewsignup.loadUrl(url)
    }

    /**
     * Scheme and host are compared ignoring case, and the port must match exactly. If url has no
     * port, page.port is -1, so an origin that spells out :443 does not match, while one without a
     * port does.
     */
    private fun isPageOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val page = Uri.parse(url)
        return origin.scheme.equals(page.scheme, ignoreCase = true) &&
                origin.host.equals(page.host, ignoreCase = true) &&
                origin.port == page.port
    }

    private fun handleURI(uri: String?) {
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uri.replaceFirst("^blob:".toRegex(), ""))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app takes this URI; the page stays as it is.
            }
        }
    }

    /** Hands the file picked in the chooser that onShowFileChooser opened (or null) to the page. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK with a URI yields a one-element array. A cancel or missing data passes null,
        // which the page sees as no file.
        if (requestCode == 0) {
            fileChooserCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) data?.data?.let { arrayOf(it) } else null)
            // Cleared so the next onShowFileChooser does not answer this request a second time.
            fileChooserCallback = null
        }
    }

    override fun setTitleBar() {

    }
    /**
     * Shows the loading dialog, then enables JavaScript, DOM storage, databases, and file and
     * content access. File URLs are kept from reaching other files or origins.
     */
    private fun init(){
        mDialogBoxes = DialogsBox()
        mDialogBoxes!!.showProgress(mainActivity, "", R.string.loading)
        binding.webViewsignup.settings.javaScriptEnabled = true
        binding.webViewsignup.settings.loadsImagesAutomatically = true
        binding.webViewsignup.settings.allowFileAccess = true
        binding.webViewsignup.settings.allowContentAccess = true
        binding.webViewsignup.settings.loadsImagesAutomatically = true
        binding.webViewsignup.settings.supportZoom()
        binding.webViewsignup.settings.loadWithOverviewMode = true
        binding.webViewsignup.settings.databaseEnabled = true
        binding.webViewsignup.settings.mediaPlaybackRequiresUserGesture = false
        binding.webViewsignup.setLayerType(View.LAYER_TYPE_NONE, null)
        binding.webViewsignup.settings.allowFileAccessFromFileURLs = false
        binding.webViewsignup.settings.allowUniversalAccessFromFileURLs = false
        binding.webViewsignup.settings.domStorageEnabled = true
        binding.webViewsignup.findViewById<WebView>(R.id.webViewsignup)
    }
    /**
     * Titles the bar with name and hides the bottom bar. The back button finishes the activity
     * when the back stack is empty and pops it otherwise.
     */
    private fun setupUI(titleBar: TitleBar, bottomBar: BottomBar) {
        titleBar.setHeaderText(name)
        titleBar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        titleBar.setOnBackClick {
            if (fragmentNavigator.fragmentCountInBackStack == 0) {
                requireActivity().finish()
            } else {
                fragmentNavigator.popBackStack()
            }
        }

        bottomBar.hideBottomBar()
    }
}
