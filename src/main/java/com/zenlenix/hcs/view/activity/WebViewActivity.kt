/*
 * Shows either a web page or a remote PDF, with the branch picked by the title extra that
 * newIntent stores. A "Promotion" title loads the URL extra into a WebView with JavaScript and DOM
 * storage enabled, hiding the caption and the PDF pager. Any other title sets the toolbar and
 * caption, then goes through loadPdf and openPdf, which build a RemotePDFViewPager with this
 * activity as its download listener. On success, onSuccess builds a PdfPagerAdapter and attaches
 * it to the viewPager, and onDestroy later closes that adapter.
 */
package com.zenlenix.hcs.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.DialogUtils
import app.permission.handlePermissionsResult
import app.ui.ext.hide
import app.ui.ext.makeVisible
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import io.zenlenix.thailand.dms.prod.R
import transformer.PageTransformer
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter as PdfPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

/**
 * Listens to its own RemotePDFViewPager, so download results come back through onSuccess,
 * onProgressUpdate and onFailure.
 */
class WebViewActivity : BaseActivity(), DownloadFile.Listener {

    /**
     * Starts empty, so onResume reruns loadPdf only after something sets this to "allow".
     */
    private var pendingAction=""
    /**
     * Null until onSuccess builds it from a finished download.
     */
    private var pdfPagerAdapter: PdfPagerAdapter? = null
    private lateinit var bitmaps: ArrayList<Bitmap>
    /**
     * The non-null assertion on EXT_URL throws if the extra is absent. The adapter attached here
     * is whatever pdfPagerAdapter holds at call time, which is null before any success. Passing
     * true to setPageTransformer reverses the pager's drawing order.
     */
    private fun loadPdf() {
        onDismiss()
        val pdfString=intent.getStringExtra("EXT_URL")!!

        val pdfViewPager=findViewById<ViewPager>(R.id.viewPager)
        pdfViewPager.adapter = pdfPagerAdapter
        val mTransformer = PageTransformer()
        pdfViewPager.setPageTransformer(true, mTransformer)
        openPdf(pdfString)
    }

    override fun onSuccess(url: String?, path: String?) {
        onCancel()
        // The adapter gets the name taken from the URL rather than the path argument, so both must
        // refer to the same downloaded file.
        val decodeFrom = FileUtil.extractFileNameFromURL(url)
        pdfPagerAdapter = PdfPagerAdapter(this, decodeFrom)
        val viewPager = findViewById<RemotePDFViewPager>(ResourceIds.viewPager)
        viewPager.adapter = pdfPagerAdapter
    }

    /**
     * Left empty, so no download progress is shown.
     */
    override fun onProgressUpdate(currentPage: Int, totalPage: Int) {
    }

    /**
     * Also reached from openPdf when building the viewer throws IllegalArgumentException.
     */
    override fun onFailure(error: Exception?) {
        onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // Only an exact "Promotion" title takes the web path. A missing title is null and falls
        // through to the PDF branches, where the final else asserts it non-null and throws.
        if(intent.getStringExtra("EXT_TITLE")=="Promotion"){
            val title=intent.getStringExtra("EXT_TITLE")
            setToolbarTitle(title!!)
            val tvCaption=findViewById<TextView>(ResourceIds.titleSetting)
            tvCaption.hide()
            val pdf=findViewById<RemotePDFViewPager>(ResourceIds.viewPager)
            pdf.hide()
            findViewById<WebView>(ResourceIds.actionUrl).makeVisible()
            findViewById<WebView>(ResourceIds.actionUrl).loadUrl(intent.getStringExtra("EXT_URL")!!)
            // This client handles certificate errors with a dialog and keeps link loads inside
            // this WebView.
            findViewById<WebView>(ResourceIds.actionUrl).webViewClient = WebClient()
            findViewById<WebView>(ResourceIds.actionUrl).settings.javaScriptEnabled = true
            findViewById<WebView>(ResourceIds.actionUrl).settings.loadWithOverviewMode = true
            findViewById<WebView>(ResourceIds.actionUrl).settings.domStorageEnabled = true
            Log.e("EXT", ""+intent.getStringExtra("EXT_URL"))
            findViewById<WebView>(ResourceIds.actionUrl).loadUrl(intent.getStringExtra("EXT_URL")!!)
         }else{

            // "Setting" uses a localized toolbar label and shows the caption extra. The e-POD
            // title hides the caption. Any other title is shown in both the toolbar and the
            // caption.
            if(intent.getStringExtra("EXT_TITLE")=="Setting") {
                val title=resources.getString(R.string.setting_label_regal)
                setToolbarTitle(title)
                val tvCaption=findViewById<TextView>(ResourceIds.titleSetting)
                tvCaption.text=intent.getStringExtra("EXT_CAPTION")
            }
            else{
                if (intent.getStringExtra("EXT_TITLE")==resources.getString(R.string.action_e_pod)){
                    val tvCaption=findViewById<TextView>(ResourceIds.titleSetting)
                    tvCaption.hide()
                    setToolbarTitle(intent.getStringExtra("EXT_TITLE")!!)
                }
                else{
                    val title=intent.getStringExtra("EXT_TITLE")
                    setToolbarTitle(title!!)
                    val tvCaption=findViewById<TextView>(ResourceIds.titleSetting)
                    tvCaption.text=intent.getStringExtra("EXT_TITLE")
                }
            }
            bitmaps = ArrayList()
            loadPdf()
        }
        findViewById<View>(ResourceIds.backButton).setOnClickListener { onBackClicked() }

    }

    private fun openPdf (url:String){

        try
        {
            // Passing this as the listener routes the download outcome to onSuccess or onFailure.
            val remotePdfViewPager=RemotePDFViewPager(this,url,this)
            remotePdfViewPager.rotation=-90F

        }catch (e:IllegalArgumentException){
            Log.e("openPdf", "Unable to open document", e)
            onFailure(e)
        }
    }

    private inner class WebClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler,
                                        error: SslError) {
            Log.d("onReceivedSslError_", error.url)
            // Shows the dialog only when the activity is not already finishing.
            if (!isFinishing) {
                // Let the user decide whether to continue despite the certificate error
                DialogUtils.createAlertDialog(this@WebViewActivity,
                    resources.getString(R.string.warning),
                    R.string.ssl_warning_message,
                    R.string.action_continue,
                    { _, _ -> handler.proceed() },
                    R.string.action_cancel,
                    { _, _ -> handler.cancel() })
            }
        }

        /**
         * Keeps navigation inside this WebView by loading the requested URL here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the adapter only if a download succeeded and created one.
        pdfPagerAdapter?.close()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread into arrayOf turns the Array<out String> parameter into the Array<String> the
        // shared permission handler takes.
        handlePermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onResume() {
        super.onResume()
        if (pendingAction=="allow") {
            loadPdf()
        }
    }

    companion object Launcher {

        /**
         * Each argument fills the extra that onCreate reads: title picks the branch, caption fills
         * the "Setting" caption, and url is either loaded in the WebView or downloaded as a PDF.
         */
        fun newIntent(context: Context, title: String, caption: String,url:String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("EXT_TITLE", title)
            intent.putExtra("EXT_CAPTION", caption)
            intent.putExtra("EXT_URL", url)
            return intent
        }
    }
}
