/*
 * Registers a credit card for the stored business number. It first asks the server whether a card
 * is already on file and, based on the returned status, either shows the stored details masked and
 * locked or opens the form for editing. Front and back card photos come from the camera or the
 * gallery. Each photo is downsampled to roughly 480 px, turned into Base64, shown in the form and
 * sent to a recognition call that fills in the card number. The bank is picked from a searchable
 * bottom sheet loaded from the server. Submit checks the fields, posts them with both images and,
 * on success, reloads the status through getCard; one shared loading dialog, created in init
 * before any request, is shown by each request and dismissed by its callbacks.
 */
package com.pelrevia.hpay.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.BaseRequestBean
import com.pelrevia.hpay.Bean.CardHeadDTO
import com.pelrevia.hpay.Bean.CreditBandBean
import com.pelrevia.hpay.Bean.UploadRequestDTO
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.HeadAdapter
import com.pelrevia.hpay.base.BaseFragment
import com.pelrevia.hpay.utils.BitmapUtils
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.HideNumberUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.pelrevia.hpay.utils.ViewUtils
import com.google.gson.Gson
import com.lidroid.xutils.http.RequestParams
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.card_fragment.*

import okhttp3.Call
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment acts as its own click listener: init registers it on the code, bank, submit and
 * both photo views, and onClick dispatches by view id.
 */
class CreditCardFragment : BaseFragment(), View.OnClickListener {

    /**
     * Single loading dialog built by getDialog in init. Every network call shows it and each
     * callback dismisses it, so it must exist before getCard or any click handler runs.
     */
    internal lateinit var mTipDialog: QMUITipDialog
    /**
     * Search box in the bank sheet header; assigned again each time getCardHead succeeds.
     */
    internal lateinit var mStation_key_words: EditText
    /**
     * List inside the bank sheet; it gets a new filtered adapter whenever the search text changes.
     */
    internal lateinit var mMListView: ListView
    internal lateinit var mProvince_search: TextView
    /**
     * Adapter over the full bank list shown when the sheet first opens.
     */
    internal lateinit var mItemAdapter: HeadAdapter
    /**
     * Bank bottom sheet currently shown; item clicks dismiss it once a bank is chosen.
     */
    internal lateinit var mBuild: QMUIBottomSheet
    /**
     * File URI of the image file prepared by takePhoto or choicePhoto; onActivityResult turns it
     * back into a File to read the camera photo.
     */
    private var imageUri: Uri? = null
    /**
     * Request codes for startActivityForResult. Each pairs a card side with a source, so
     * onActivityResult knows which image view and Base64 field to fill, and whether to read from
     * imageUri (camera) or from the returned Intent (gallery).
     */
    private val UPLOAD_FROUNT_TAKE = 2 //拍照
    private val UPLOAD_FROUNT_CHOICE = 3 //从相册选取
    private val UPLOAD_BACK_TAKE = 4 //拍照
    private val UPLOAD_BACK_CHOICE = 5 //从相册选取
    private var timer: TimeCount? = null
    var valueDate: String = ""//有效期


    /**
     * The bank name opens the bank sheet and submit validates and posts the form. The two photo
     * areas open the same camera-or-gallery sheet and differ only in the request codes they pass
     * on.
     */
    override fun onClick(v: View) {
        when (v.id) {
        //银行
            R.id.bank_name -> getCardHead()
            R.id.bt_submit -> {
                // Checks run in this order and stop at the first failure with a toast: front
                // photo, card number, phone, holder name, bank. The back photo is not required, so
                // creditBack carries whatever mBackBase64 holds, which is empty when no back image
                // was set.
                if (img_frount!!.drawable == null) {
                    ToastUtil.ToastCenter(context, "请上传信用卡照片")
                    return
                }
                if (credit_card.text.isEmpty()) {
                    ToastUtil.ToastCenter(context, "请输入卡号")
                    return
                }
                if (credit_phone.text.isEmpty()) {
                    ToastUtil.ToastCenter(context, "请输入手机号")
                    return
                }
                if (credit_name.text.isEmpty()) {
                    ToastUtil.ToastCenter(context, "请输入持卡人姓名")
                    return
                }
                if (bank_name!!.text.isEmpty()) {
                    ToastUtil.ToastCenter(context, "请选择银行")
                    return
                }
                // Shown before the request; both callbacks dismiss it.
                mTipDialog.show()
                val httpParams = HashMap<String, String>()
                // Name, phone and card number pass through Des3Util.encode. If encoding throws,
                // that key is left out of the map and the submit goes on without it.
                try {
                    httpParams["userName"] = Des3Util.encode(credit_name!!.text.toString().trim())
                } catch (e: Exception) {

                }
                try {
                    httpParams["phoneNum"] = Des3Util.encode(credit_phone!!.text.toString().trim())
                } catch (e: Exception) {

                }
                try {
                    httpParams["cardNo"] = Des3Util.encode(credit_card!!.text.toString().trim())
                } catch (e: Exception) {

                }
                // The business number comes from the stored business_number value, empty if none
                // is stored; the bank name is sent as plain text.
                httpParams["mercNum"] = BaseApplication.getInstance().get("business_number", "")
                httpParams["bankName"] = bank_name!!.text.toString().trim()
                // 有效期
                httpParams["validity"] = ""
                // 卡类型
                httpParams["cardType"] = "1"
                httpParams["cvv2"] = ""
                // Logged before the two image strings are added, so the log line holds only the
                // text fields.
                LogUtils.d(httpParams.toString())
                httpParams["creditFont"] = mFrontBase64
                httpParams["creditBack"] = mBackBase64
                // Sent as form parameters to the card registration endpoint.
                OkGo.post("https://payserver.example/pmsmerchantcreditcard/register.action")
                        .params(httpParams)
                        .execute(object : StringCallback() {
                            override fun onSuccess(data: String, call: Call?, response: Response?) {
                                // The fragment may have lost its view by the time the response
                                // arrives. The synthetic view properties used below need that
                                // view, so the callback does nothing then.
                                if (view == null) return
                                mTipDialog.dismiss()
                                // A body that is not JSON gets a server-error toast. Otherwise
                                // code 0000 means accepted, and the server's msg is shown in both
                                // cases.
                                val jsonObject = try { JSONObject(data) } catch (e: JSONException) { ToastUtil.ToastCenter(context, "服务器异常"); return }
                                if (jsonObject.getString("code") == "0000") {
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"))
                                    // After 500 ms the registration status is fetched again, so
                                    // the screen switches to whatever state the server now
                                    // reports. The view check repeats because the fragment may be
                                    // gone by then.
                                    Handler().postDelayed({
                                        if (view != null) getCard()
                                    },500)
                                } else {
                                    ToastUtil.ToastCenter(context, jsonObject.getString("msg"))
                                }
                            }

                            // Network or HTTP failure: dismiss the loading dialog and show a
                            // generic server error.
                            override fun onError(call: Call?, response: Response?, e: Exception?) {
                                if (view == null) return
                                super.onError(call, response, e)
                                mTipDialog.dismiss()
                                ToastUtil.ToastCenter(context, "服务器异常")
                            }
                        })
            }

            // Item 0 is the camera and item 1 the gallery. Each path checks its permission first;
            // when it is missing, the permission is only requested and nothing is launched, so the
            // user must tap again after granting. Camera requests use code 0 and storage requests
            // code 1, matching onRequestPermissionsResult.
            R.id.rl_frount -> QMUIBottomSheet.BottomListSheetBuilder(context)
                    .addItem("拍照")
                    .addItem("从图库选取")
                    .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                        dialog.dismiss()
                        if (position == 0) { //拍照
                            //运行时权限检查
                            if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                takePhoto(UPLOAD_FROUNT_TAKE)
                            } else {
                                //请求权限方法
                                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 0)
                            }
                        } else {//相册
                            //运行时权限检测
                            if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                choicePhoto(UPLOAD_FROUNT_CHOICE)
                            } else {
                                //请求权限方法
                                val permission: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) // 权限数组
                                ActivityCompat.requestPermissions(context as Activity, permission, 1)
                            }
                        }
                    }
                    .build().show()
            // Same sheet as the front side, but with the back-side request codes, so the result
            // lands in img_back and mBackBase64.
            R.id.rl_back ->
                QMUIBottomSheet.BottomListSheetBuilder(context)
                        .addItem("拍照")
                        .addItem("从图库选取")
                        .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                            dialog.dismiss()
                            if (position == 0) { //拍照
                                //运行时权限检查
                                if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    takePhoto(UPLOAD_BACK_TAKE)
                                } else {
                                    //请求权限方法
                                    ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), 0)
                                }
                            } else {//相册
                                //运行时权限检测
                                if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    choicePhoto(UPLOAD_BACK_CHOICE)
                                } else {
                                    //请求权限方法
                                    val permission: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) // 权限数组
                                    ActivityCompat.requestPermissions(context as Activity, permission, 1)
                                }
                            }
                        }
                        .build().show()
        }
    }

    /**
     * 开启相册
     */
    private fun choicePhoto(requestCode: Int) {
        //创建File对象，用于显示照片的sd卡映像
        val outputImage = File(Environment.getExternalStorageDirectory(), "outputImage.jpg")
        // The old file is removed and an empty one created, with failures ignored. imageUri then
        // points at it, while the chosen image itself is resolved from the returned Intent data in
        // handleImageOnKitkat.
        if (outputImage.exists()) {
            outputImage.delete()
        }
        try {
            outputImage.createNewFile()
        } catch (e: IOException) {

        }
        //将File对象转换为一个uri
        imageUri = Uri.fromFile(outputImage)
        //启动相册
        val intent = Intent("android.intent.action.GET_CONTENT")
        // Any image type may be chosen; requestCode carries the card side so the result can be
        // routed.
        intent.type = "image/*"
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 开启相机
     */
    private fun takePhoto(requestCode: Int) {
        //创建File对象，用于显示照片的sd卡映像
        val tempImage = File(Environment.getExternalStorageDirectory(), "tempImage.jpg")
        // A fresh, empty tempImage.jpg in the external storage root is prepared for the camera to
        // write into. An IOException is only printed, and the camera is still launched.
        try {
            if (tempImage.exists()) {
                tempImage.delete()
            }
            tempImage.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        //将File对象转换为一个uri
        imageUri = Uri.fromFile(tempImage)
        // The camera app gets a FileProvider content URI for the same file. imageUri keeps the
        // plain file URI that onActivityResult turns back into a File, so both must name
        // tempImage.jpg.
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // The authority string passed here must match a FileProvider declared for this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context!!, "com.lzy.okgo.fileProvider", tempImage))
        startActivityForResult(intent, requestCode)
    }

    /**
     * Routes activity results by request code: gallery codes go to handleImageOnKitkat with the
     * returned Intent, and camera codes read the file at imageUri. A cancel returns at once, and
     * any other result code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        System.out.println(resultCode)
        System.out.println(requestCode)
        when (resultCode) {
            Activity.RESULT_CANCELED -> return
            Activity.RESULT_OK -> {
                if (requestCode == UPLOAD_FROUNT_CHOICE || requestCode == UPLOAD_BACK_CHOICE) {
                    //判断手机系统版本，4.4或者4.4以上用这个方法处理图片
                    handleImageOnKitkat(data, requestCode)
                }
                if (requestCode == UPLOAD_FROUNT_TAKE || requestCode == UPLOAD_BACK_TAKE) {
                    try {
                        //将拍摄的照片显示出来
                        val file = File(URI(imageUri.toString()))             //imageUri在takePhoto()中赋值
                        //压缩图片
                        val bitmap = compressBitmap(file.path)
                        if (bitmap == null) {
                            ToastUtil.ToastCenter(context, "照片错误，请重试")
                            return
                        }
                        // Per side, the bitmap is shown, the placeholder tag hidden and the Base64
                        // string stored for submit.
                        val base64bit = BitmapUtils.bitmapToBase64(bitmap)
                        if (requestCode == UPLOAD_FROUNT_TAKE) {
                            img_frount!!.setImageBitmap(bitmap)
                            ll_tag.visibility = View.GONE
                            mFrontBase64 = base64bit!!
                        } else if (requestCode == UPLOAD_BACK_TAKE) {
                            img_back!!.setImageBitmap(bitmap)
                            back_tag.visibility = View.GONE
                            mBackBase64 = base64bit!!
                        }
                        // Either side's photo is sent for recognition, so a back photo also
                        // overwrites the card number field with whatever the scan returns.
                        scanCard(base64bit!!)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
            }
        }

    }

    @Throws(IOException::class)
    fun writeTxt(str: String) {
        var absolutePath = Environment.getExternalStorageDirectory().absolutePath
        val file = File(absolutePath, "base64.txt")
        if (file.exists()) {
            file.delete()
        }
        val fileOutputStream = FileOutputStream(file)
        fileOutputStream.write(str.toByteArray())
        fileOutputStream.close()
    }

    /**
     * Resolves a gallery result to a file path, then runs the same compress, show, store and scan
     * steps as the camera path. Returns without effect when data or its Uri is null, or when no
     * path can be found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun handleImageOnKitkat(data: Intent?, requestCode: Int) {
        var imagePath: String? = null
        if (data == null) {
            return
        }
        val uri = data.data ?: return //获取图片的Uri
        // Document URIs are resolved by provider: media documents by their row id, download
        // documents by a numeric id. Any other document authority leaves imagePath null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //如果是document类型的Uri，则通过document id处理
            val docId = DocumentsContract.getDocumentId(uri)
            if (uri!!.authority == "com.android.providers.media.documents") {
                // The document id is split on ':' and the second part is used; for example,
                // image:42 gives 42 and the selection _id=42 on the external images table.
                val id = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]  //解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if (uri.authority == "com.android.providers.downloads.documents") {
                // A non-numeric download id makes the method return without any feedback.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), docId.toLongOrNull() ?: return)
                imagePath = getImagePath(contentUri, null)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            //如果不是document类型的Uri，则使用普通方法处理
            imagePath = getImagePath(uri, null)
        }
        // A null path, from a file or other non-content URI or from a failed lookup, ends here
        // silently.
        if (imagePath != null) {
            //压缩图片的方法
            val bitmap = compressBitmap(imagePath)
            if (bitmap == null) {
                ToastUtil.ToastCenter(context, "照片错误，请重新选择！")
                return
            }
            val base64 = BitmapUtils.bitmapToBase64(bitmap)
            if (requestCode == UPLOAD_FROUNT_CHOICE) {
                img_frount!!.setImageBitmap(bitmap)
                ll_tag.visibility = View.GONE
                mFrontBase64 = base64!!
            } else if (requestCode == UPLOAD_BACK_CHOICE) {
                img_back!!.setImageBitmap(bitmap)
                back_tag.visibility = View.GONE
                mBackBase64 = base64
            }
            scanCard(base64!!)
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun initPhotoError() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * 压缩图片方法
     * @param pathName 压缩图片路径
     */
    private fun compressBitmap(pathName: String?): Bitmap? {
        // The first pass decodes only the bounds, which gives the size without allocating pixels.
        // The second pass decodes with a sample size chosen from the larger of the two ratios
        // against 480 px.
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathName, opts)
        val imgWidth = opts.outWidth.toFloat()
        val imgHeight = opts.outHeight.toFloat()
        //实例化压缩显示图片
        val compressSize = 480
        // Example: 3000 x 4000 gives ratios ceil(6.25)=7 and ceil(8.33)=9, so inSampleSize is 9.
        // The decoder rounds that down to the power of two 8, giving a 375 x 500 bitmap. An image
        // of 480 x 360 or smaller keeps a sample size of 1.
        val widthRatio = Math.ceil((imgWidth / compressSize).toDouble()).toInt()
        val heightRatio = Math.ceil((imgHeight / compressSize).toDouble()).toInt()
        // If the bounds pass could not read the file, outWidth and outHeight are -1, the ratios
        // become 0 and the sample size stays 1. The second decode then returns null, which callers
        // turn into an error toast.
        opts.inSampleSize = 1
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                opts.inSampleSize = widthRatio
            } else {
                opts.inSampleSize = heightRatio
            }
        }
        opts.inJustDecodeBounds = false
        //重新赋值bitmap
        return BitmapFactory.decodeFile(pathName, opts)
    }

    /**
     * Reads the DATA column from the first row the resolver returns for uri and selection. Returns
     * null when the query yields no cursor, no rows or no DATA column; the cursor is closed before
     * returning.
     */
    @SuppressLint("Recycle")
    private fun getImagePath(uri: Uri, selection: String?): String? {
        var path: String? = null
        //通过Uri和selection来获取真实的图片路径
        val cursor = context!!.contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }


    /**

     * @param mBitmap  要保存的图片
     */
    fun saveBitmap(mBitmap: Bitmap) {
        val savePath = Environment.getExternalStorageDirectory().path//获取外部存储根目录
        try {
            val filePic = File(savePath, "card.jpg")
            if (!filePic.exists()) {
                filePic.parentFile.mkdirs()
                filePic.createNewFile()
            }
            val fos = FileOutputStream(filePic)
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    // 扫描接口
    fun scanCard(base64: String) {
        // Posts the Base64 image with action bankcard and extension png, wrapped in
        // BaseRequestBean and serialised by Gson, as the multipart field requestData. The loading
        // dialog stays up until a callback runs.
        mTipDialog.show()
        val requestDTO = UploadRequestDTO()
        requestDTO.setBase64(base64)
        requestDTO.setAction("bankcard")
        requestDTO.setExt("png")
        val requestBean = BaseRequestBean(requestDTO)
        val jsonParamsString = Gson().toJson(requestBean)
        System.out.println(jsonParamsString)
        OkGo.post("https://payserver.example/Pmsimage/findImageInfo.action")
                .params("requestData", jsonParamsString)//这里可以上传参数
                .isMultipart(true)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        if (view == null) return
                        mTipDialog.dismiss()
                        System.out.println(s)
                        try {
                            // Success needs code 0000 and a response object whose cardno is not
                            // the literal [], and then the card number field takes cardno. Any
                            // other outcome clears the field and asks for manual entry. That
                            // includes a missing or non-object response, which throws before the
                            // code is checked.
                            val jsonObject = JSONObject(s)
                            val response = jsonObject["response"] as JSONObject
                            if (jsonObject["code"] == "0000") {
                                if (response.getString("cardno") != "[]") {
                                    credit_card.setText(response.getString("cardno"))
                                } else {
                                    ToastUtil.ToastCenter(context, "识别失败，请手动输入")
                                    credit_card!!.setText("")
                                }
                            } else {
                                ToastUtil.ToastCenter(context, "识别失败，请手动输入")
                                credit_card.setText("")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            credit_card.setText("")
                            ToastUtil.ToastCenter(context, "识别失败，请手动输入")
                        }
                    }

                    // A transport failure keeps the current card number and only shows the error.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        if (view == null) return
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(context, "服务器异常,请稍后再试！")
                    }
                })

    }

    /**
     * Base64 of the compressed front and back images. They are set by onActivityResult or
     * handleImageOnKitkat and sent as creditFont and creditBack on submit; both start empty.
     */
    private var mFrontBase64 = ""
    private var mBackBase64 = ""
    /**
     * Loads the bank list and shows it in a bottom sheet whose header holds a search box and the
     * list. Typing filters by substring of the bank name. Picking a row writes its name to
     * bank_name and its id to mHeadID, then closes the sheet.
     */
    private fun getCardHead() {
        mTipDialog.show()
        val params = RequestParams()
        params.addBodyParameter("requestData", "")
        // The bank list request sends an empty requestData field as multipart.
        OkGo.post("https://payserver.example/pmssupportbankinfo/findPSBankInfo.action")
                .params("requestData", "")//这里可以上传参数
                .isMultipart(true)
                .execute(object : StringCallback() {
                    override fun onSuccess(s: String, call: Call, response: Response) {
                        if (view == null) return
                        mTipDialog.dismiss()
                        LogUtils.d(s)
                        try {
                            // Any parse or layout exception is swallowed by the catch below after
                            // the dialog is already dismissed, so no sheet appears and no message
                            // is shown.
                            val cardHeadDTO = Gson().fromJson<CardHeadDTO>(s, CardHeadDTO::class.java)
                            val rspData = cardHeadDTO.getResponse().getList()

                            val bottomListSheetBuilder = QMUIBottomSheet.BottomListSheetBuilder(context)
                            //--添加头部
                            val inflate = View.inflate(context, R.layout.search_layout, null)
                            mStation_key_words = inflate.findViewById(R.id.station_key_words)
                            // The watcher uses mMListView and mBuild, which are assigned further
                            // down. It only runs on later typing, after both are set.
                            mStation_key_words.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                                }

                                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                                }

                                // Rebuilds a filtered list on every edit; an empty query matches
                                // every bank, since every name contains the empty string. No match
                                // shows a toast and leaves the previous list in place.
                                override fun afterTextChanged(s: Editable) {
                                    val data = ArrayList<CardHeadDTO.ResponseBean.ListBean>()
                                    //遍历集合，找出银行名包含输入框内容的数据
                                    for (i in rspData) {
                                        val bankname = i.getBankname()
                                        if (bankname.contains(s.toString().trim())) {
                                            data.add(i)
                                        }
                                    }
                                    if (data.size == 0) {
                                        ToastUtil.ToastCenter(context, "暂无数据")
                                        return
                                    }
                                    //赋值一遍
                                    val adapter = HeadAdapter(activity, data)
                                    mMListView.adapter = adapter
                                    adapter.notifyDataSetChanged()
                                    ViewUtils.setListViewHeightBasedOnChildren(mMListView)
                                    mMListView.isFocusable = true
                                    mMListView.isClickable = true
                                    mMListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                        hideSoftKey()
                                        bank_name!!.text = data[position].bankname
                                        mHeadID = data[position].getBankid()
                                        mBuild.dismiss()
                                    }
                                }

                            })

                            mProvince_search = inflate.findViewById<TextView>(R.id.tv_search)
                            mMListView = inflate.findViewById<ListView>(R.id.lv_search)

                            mMListView.isFocusable = true
                            mMListView.isClickable = true
                            // The list first shows all banks, and its height is set from its
                            // children so it fits inside the sheet header.
                            mItemAdapter = HeadAdapter(context as Activity, rspData)
                            mMListView.adapter = mItemAdapter
                            ViewUtils.setListViewHeightBasedOnChildren(mMListView)
                            //----------------头部end
                            bottomListSheetBuilder.addHeaderView(inflate)
                            // mBuild must be set before the item listener below can fire, because
                            // that listener dismisses it.
                            mBuild = bottomListSheetBuilder.build()
                            mBuild.show()
                            mMListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                                bank_name!!.text = rspData[position].bankname
                                mHeadID = rspData[position].getBankid()
                                mBuild.dismiss()
                            }
                        } catch (e: Exception) {
                        }

                    }

                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        if (view == null) return
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(context, "服务器异常")
                    }
                })
    }

    /**
     * Bank id of the last bank picked in the sheet; empty until a pick is made.
     */
    var mHeadID = ""
    /**
     * 隐藏键盘
     */
    fun hideSoftKey() {
        // Uses the host activity's input method service, so it needs the fragment to be attached.
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Inflates the layout without a parent; the synthetic properties used elsewhere look their
     * views up inside it.
     */
    override fun initLayout(): View {
        return LayoutInflater.from(context).inflate(R.layout.card_fragment, null)
    }

    /**
     * Wires the listeners and prefills phone and holder name from stored values passed through
     * Des3Util.decode, leaving a field blank if decoding throws. It then fetches the registration
     * status; getDialog must run before getCard because getCard shows mTipDialog.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun init() {
        tv_code.setOnClickListener(this)
        bank_name.setOnClickListener(this)
        bt_submit.setOnClickListener(this)
        rl_frount.setOnClickListener(this)
        rl_back.setOnClickListener(this)
        try {
            credit_phone!!.setText(Des3Util.decode(BaseApplication.getInstance().get("phone", "")))
        } catch (e: Exception) {
        }
        try {
            credit_name.text = Des3Util.decode(BaseApplication.getInstance().get("corporatname", ""))
        } catch (e: Exception) {
        }
        getDialog()
        getCard()
        // The permission check is delayed 300 ms and skipped if the view is gone by then.
        Handler().postDelayed({
            if (view != null) checkPermission()
        }, 300)

    }

    /**
     * When camera or storage permission is missing, only camera is requested, with code 0. Once
     * camera is granted, onRequestPermissionsResult asks for storage with code 1, which chains the
     * two prompts.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        } else {
            //请求权限方法
            val permission: Array<String> = arrayOf(Manifest.permission.CAMERA) // 权限数组
            ActivityCompat.requestPermissions(context as Activity, permission, 0)
        }
    }

    /**
     * Code 0 is camera: a denial shows a toast, and a grant moves on to asking for storage if it
     * is still missing. Code 1 is storage, and only a denial is reported. Only the first entry of
     * grantResults is read, matching the one-permission requests made here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.ToastCenter(context, "请先授予相机权限")
            } else {//相册
                if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //请求权限方法
                    val permission: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) // 权限数组
                    ActivityCompat.requestPermissions(context as Activity, permission, 1)
                }
            }
        }
        if (requestCode == 1) {
            System.out.println()
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastCenter(context, "请先授予SD卡权限")
            }
        }
    }

    /**
     * Asks the server whether the stored business number has a card registered and sets up the
     * form from the reply. A code other than 0000 means nothing is registered and opens the form.
     * Otherwise the form is locked first, and the data status decides what follows.
     */
    fun getCard() {
        mTipDialog.show()
        OkGo.post("https://payserver.example/pmsmerchantcreditcard/isRegister.action")
                .params("mercNum", BaseApplication.getInstance().get("business_number", ""))//这里可以上传参数
                .execute(object : StringCallback() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: String, call: Call?, response: Response?) {
                        if (view == null) return
                        // rl_root is shown once any reply arrives, success or error.
                        rl_root.visibility = View.VISIBLE
                        LogUtils.d(data)
                        mTipDialog.dismiss()
                        val jsonObject = try { JSONObject(data) } catch (e: JSONException) { ToastUtil.ToastCenter(activity, "服务器异常"); return }
                        if (jsonObject.getString("code") != "0000") {
                            openStatus()
                            return
                        }
                        // From here the form is locked and the submit button hidden; only statuses
                        // 1, 3 and unknown unlock it again. If reading data throws, the catch
                        // leaves the form locked.
                        val creditBandBean = Gson().fromJson(data, CreditBandBean::class.java)
                        bt_submit.setBackgroundResource(R.drawable.up_grey)
                        bt_submit.visibility = View.GONE
                        setEnable(false)
                        try {
                            val cardInfo = creditBandBean.getData()
                            // Status 0 is signed: the banner is hidden, and the stored name, card
                            // and phone are shown after Des3Util.decode and masking. A field whose
                            // decoding throws keeps its current text.
                            if (cardInfo.getStatus() == "0") {
                                //已签约
                                ll_info.visibility = View.GONE
                                closeStatus()
                                try {
                                    credit_name.text = HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(cardInfo.getUsername()))
                                } catch (e: Exception) {
                                }
                                try {
                                    credit_card!!.setText(HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(cardInfo.getCardNo())))
                                } catch (e: Exception) {
                                }

                                try {
                                    credit_phone!!.setText(HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(cardInfo.getMobile())))
                                } catch (e: Exception) {
                                }

                                bank_name.text = cardInfo.getBankName()
                                et_value!!.setText(cardInfo.getValidity())
                            } else if (cardInfo.getStatus() == "1") {
                                //注销
                                ll_info.visibility = View.VISIBLE
                                tv_info.text = "注销"
                                openStatus()
                            } else if (cardInfo.getStatus() == "2") {
                                //审核中
                                ll_info.visibility = View.VISIBLE
                                tv_info.text = "审核中"
                                try {
                                    credit_name.text = HideNumberUtil.hideCardNo(1, 0, Des3Util.decode(cardInfo.getUsername()))
                                } catch (e: Exception) {
                                }
                                try {
                                    credit_card!!.setText(HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(cardInfo.getCardNo())))
                                } catch (e: Exception) {
                                }
                                bank_name.text = cardInfo.getBankName()
                                et_value!!.setText(cardInfo.getValidity())
                                try {
                                    credit_phone!!.setText(HideNumberUtil.hideCardNo(3, 4, Des3Util.decode(cardInfo.getMobile())))
                                } catch (e: Exception) {
                                    credit_phone!!.setText(cardInfo.getMobile())
                                }
                                closeStatus()
                            } else if (cardInfo.getStatus() == "3") {
                                // Status 3 is rejected: the banner shows the server's rejection
                                // message, or a default text when that is empty, and the form
                                // reopens.
                                ll_info.visibility = View.VISIBLE
                                //签约驳回
                                if (TextUtils.isEmpty(cardInfo.getRejectionMsg())) {
                                    tv_info.text = "审核被驳回"
                                } else {
                                    tv_info.text = cardInfo.getRejectionMsg()
                                }
                                openStatus()

                            } else {
                                // Any other status hides the banner and reopens the form.
                                ll_info.visibility = View.GONE
                                openStatus()
                            }
                        } catch (e: Exception) {

                        }

                    }

                    // On failure the page is still shown, with whatever state the form had.
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        if (view == null) return
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        rl_root.visibility = View.VISIBLE
                        ToastUtil.ToastCenter(activity, "服务器异常")
                    }
                })
    }

    /**
     * Unlocks the form: submit becomes visible, gold and clickable, the fields are enabled and the
     * front photo area is shown.
     */
    fun openStatus() {
        bt_submit.visibility = View.VISIBLE
        bt_submit.setBackgroundResource(R.drawable.round_gold_bg)
        bt_submit.isClickable = true
        setEnable(true)
    }

    /**
     * Locks the form: submit is greyed and hidden, the fields are disabled and the front photo
     * area is hidden.
     */
    fun closeStatus() {
        bt_submit.setBackgroundResource(R.drawable.up_grey)
        bt_submit.visibility = View.GONE

        setEnable(false)
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Toggles only the front photo area's visibility; rl_back is left as it is. Enabling also
     * shows submit, while disabling leaves submit's visibility to the caller.
     */
    private fun setEnable(b: Boolean) {
        if (!b) {
            rl_frount.visibility = View.GONE
        } else {
            bt_submit.visibility = View.VISIBLE
            rl_frount.visibility = View.VISIBLE
        }
        bt_submit.isClickable = b
        credit_name.isEnabled = b
        bank_name.isEnabled = b
        et_value!!.isEnabled = b
        et_cvv2!!.isEnabled = b
        credit_card!!.isEnabled = b
        credit_phone!!.isEnabled = b
    }

    /**
     * Builds the loading dialog, stores it in mTipDialog and returns it; init calls it once,
     * before any request.
     */
    private fun getDialog(): QMUITipDialog {
        val tipDialogBuilder = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
        this.mTipDialog = tipDialogBuilder.create()
        return mTipDialog
    }

    private inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {


        override fun onFinish() {
            tv_code!!.text = "重新获取"
            tv_code!!.isClickable = true

        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            tv_code!!.text = (millisUntilFinished / 1000).toString() + "秒"
            tv_code!!.isClickable = false
        }
    }

}
