/*
 * Runs the merchant login screen. On start it restores the phone, password and merchant saved in
 * the "login" preferences and builds a reusable merchant-picker dialog. It also asks the server
 * whether a newer app version exists. When the phone field reaches 11 characters it fetches that
 * phone's merchants and shows them in the picker; choosing one sets businessNumber, which the
 * login request then sends with the encoded password and version code. A successful login copies
 * the phone and merchant into BaseApplication storage, opens MainActivity and finishes this
 * screen. init must run first, because it creates listDialog and mLoginList, which getBusinessList
 * and the item-click callback use.
 */
package com.pelrevia.hpay.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelrevia.hpay.BaseApplication
import com.pelrevia.hpay.Bean.LoginBean
import com.pelrevia.hpay.Bean.UpdateBean
import com.pelrevia.hpay.MainActivity
import com.pelrevia.hpay.R
import com.pelrevia.hpay.adapter.LoginAdapter
import com.pelrevia.hpay.base.BaseActivity
import com.pelrevia.hpay.utils.Des3Util
import com.pelrevia.hpay.utils.StatusBarUtil
import com.pelrevia.hpay.utils.ToastUtil
import com.google.gson.Gson
import com.lidroid.xutils.HttpUtils
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback

import es.dmoral.toasty.Toasty

import java.io.File

import okhttp3.Call
import okhttp3.Response

import org.json.JSONObject

/**
 * The activity is its own listener for three things: the phone field's text changes, taps on
 * merchant rows, and taps on every button registered in init.
 */
class LoginActivity : BaseActivity(),TextWatcher,LoginAdapter.ItemClickListener,View.OnClickListener {

    /**
     * Assigned only in showDownDialog, so it must not be read before an update dialog has been
     * built.
     */
    private lateinit var mAlertDialog:AlertDialog

    /**
     * Created once in init and reused by every merchant lookup; only its list adapter is replaced
     * each time.
     */
    lateinit var listDialog: AlertDialog
    lateinit var mLoginList: RecyclerView
    /**
     * Holds the merchants from the last successful lookup. onLoginListItemClick indexes into it by
     * row position, which matches the rows because the same list is passed to the adapter.
     */
    lateinit var responseBean: List<LoginBean.ResponseBean>

    private val INSTALL = 50
    /**
     * The selected merchant's number, where an empty string means no merchant is chosen. It is set
     * by restoring preferences or tapping a merchant row. The delete button, a phone length other
     * than 11 and other phone edits clear it; login and the forgot-password flow refuse to proceed
     * while it is empty.
     */
    private var businessNumber = ""
    /**
     * Created in the download's onStart, so the progress and result callbacks depend on onStart
     * having run first.
     */
    private lateinit var pdialog: ProgressDialog


    /**
     * Wires up the screen. The saved-value restores happen before the phone field's TextWatcher is
     * attached, so filling in a saved phone does not trigger a merchant lookup.
     */
    @SuppressLint("MissingPermission", "ServiceCast")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun init() {

        // The "service" flag is written as "true" in onClick once a login attempt passes
        // validation, so later launches start with the agreement box already ticked.
        val isCheck = BaseApplication.getInstance().get("service", "false")
        if (isCheck=="true"){
            val box:AppCompatCheckBox=findViewById(R.id.cb_service)
            box.isChecked=true
        }

        try {
            // From API 23 the status bar is made transparent and given dark icons. Assigning
            // systemUiVisibility replaces any flags set earlier rather than adding to them.
            if (Build.VERSION.SDK_INT >= 23) {
                StatusBarUtil.setStatusBarColor(this, R.color.transparent)
                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                decorView.systemUiVisibility = option
            }
        }catch (e:Exception){
            e.printStackTrace()
        }


        //登录
        findViewById<Button>(R.id.iv_login).setOnClickListener(this)
        //选择商户
        findViewById<TextView>(R.id.login_business).setOnClickListener(this)
        //眼睛
        findViewById<ImageView>(R.id.iv_eye).setOnClickListener(this)
        //叉号
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)
        //忘记密码
        findViewById<TextView>(R.id.tv_forget).setOnClickListener(this)
        //商户入驻
        findViewById<TextView>(R.id.tv_mercjoin).setOnClickListener(this)

         //恢复手机号
        val sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Each restore below skips empty strings, so a missing key leaves the layout's own text in
        // place.
        val phone = sharedPreferences.getString("phone", "") ?: ""
        if (phone.length!=0){
            findViewById<EditText>(R.id.login_phone).setText(phone)
        }
         //恢复密码
        val password = sharedPreferences.getString("password", "") ?: ""
        if (password.length!=0){
            findViewById<EditText>(R.id.login_password).setText(password)
        }
         //恢复商家
        val businessName = sharedPreferences.getString("business_name", "") ?: ""
        if (businessName.length!=0){
            val view: TextView = findViewById(R.id.login_business)
            view.text = businessName
        }
         //恢复编号
        val savedBusinessNumber = sharedPreferences.getString("business_number", "") ?: ""
        if (savedBusinessNumber.length!=0){
           // Restoring the number together with the name lets a returning user log in without
           // reopening the picker.
           businessNumber=savedBusinessNumber
        }

        //判断手机号是否为空
        val text = findViewById<EditText>(R.id.login_phone).text
        // The clear button only appears when the phone field has text; afterTextChanged keeps this
        // in step while the user types.
        if (text.isNotEmpty()){
            findViewById<ImageView>(R.id.iv_delete).visibility=View.VISIBLE
        }

        //自定义商户Dalog
        listDialog = AlertDialog.Builder(context).create()

        // Passing null as the parent inflates the view on its own, so the dialog's setView can
        // attach it.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        mLoginList = dialogView.findViewById(R.id.login_list)
        mLoginList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        listDialog.setTitle("请选择登录商户")
        listDialog.setView(dialogView)
        listDialog.setCancelable(true)

        findViewById<EditText>(R.id.login_phone).addTextChangedListener(this)
        // The version check runs every time init runs and does not wait for or block the login
        // flow.
        updateApp()

        // Both links open WebActivity with a title and page address passed as extras.
        findViewById<TextView>(R.id.tv_service).setOnClickListener {
            val intent= Intent(context,WebActivity::class.java)
            intent.putExtra("title","隐私政策")
            intent.putExtra("url","https://merchant-portal.example/ys.html")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_user).setOnClickListener {
            val intent= Intent(context,WebActivity::class.java)
            intent.putExtra("title","用户协议")
            intent.putExtra("url","https://merchant-portal.example/agreement.html")
            startActivity(intent)
        }

    }


    /**
     * Handles every button registered in init. The login branch is the only one that talks to the
     * server directly.
     */
    override fun onClick(v: View) {
        when(v.id){
            // Resets the phone, password, merchant label and number together, so no merchant stays
            // paired with a cleared phone.
            R.id.iv_delete->{
                findViewById<EditText>(R.id.login_phone).setText("")
                val view: TextView = findViewById(R.id.login_business)
                view.text = ""
                findViewById<EditText>(R.id.login_password).setText("")
                businessNumber=""
            }
            R.id.login_business->{
                getBusinessList()
            }
            R.id.iv_login->{

                // The checks run in a fixed order: agreement, then phone, then password. Each
                // check stops at the first failure with its own toast.
                if (!findViewById<AppCompatCheckBox>(R.id.cb_service).isChecked){
                    ToastUtil.ToastCenter(this,"请勾选协议")
                    return
                }
                //登陆
                val phoneText = findViewById<EditText>(R.id.login_phone).text
                if (phoneText.isEmpty()){
                    ToastUtil.ToastCenter(context,"请输入手机号")
                    return
                }

                val passwordText = findViewById<EditText>(R.id.login_password).text
                if (passwordText.isEmpty()){
                    ToastUtil.ToastCenter(context,"请输入密码")
                    return
                }

                //保存手机号
                val edit = getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                edit.putString("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
                try {
                    // Removes any stored password, so the password field is restored on a later
                    // launch only if another code path wrote this key.
                    edit.remove("password")
                }catch (e:Exception){

                }

                edit.putString("business_number", businessNumber)
                val view: TextView = findViewById(R.id.login_business)
                edit.putString("business_name", view.text.toString().trim())
                edit.apply()


                if (businessNumber.length==0){
                    Toasty.warning(context, "请选择商户").show()
                    return
                }

                // Set only after every check has passed, just before the request goes out.
                BaseApplication.getInstance().set("service","true")


                //网络请求
                mTipDialog.show()
                // Sends the merchant number, the trimmed password encoded by Des3Util, and this
                // app's versionCode as a string. The tip dialog stays open until onSuccess or
                // onError dismisses it.
                OkGo.post("https://merchant-portal.example/merController/loginMerUser.action")
                    .params("mercNum", businessNumber)
                    .isMultipart(true)
                    .params("passWord", Des3Util.encode(findViewById<EditText>(R.id.login_password).text.toString().trim()))
                    .params("version_code",getVersionCode(this))
                    .params("telephone", "android").execute(object :StringCallback(){
                    override fun onSuccess(s: String, call: Call?, response: Response) {
                        LogUtils.d(s)
                        mTipDialog.dismiss()
                        try {
                            val jsonObject=JSONObject(s)
                            // A code of "0000" means success. Any other code shows the server's
                            // msg. A parse failure or missing key lands in the catch block and
                            // shows a generic error.
                            if (jsonObject.getString("code")=="0000"){
                                startActivity(Intent(context,MainActivity::class.java))

                                // The phone is stored under both "phone" and "mobile", and the
                                // merchant number under both "business_number" and "num", so
                                // readers of either key find the value.
                                BaseApplication.getInstance().set("business_number",businessNumber)
                                BaseApplication.getInstance().set("phone", findViewById<EditText>(R.id.login_phone).text.toString())
                                BaseApplication.getInstance().set("mobile", findViewById<EditText>(R.id.login_phone).text.toString())
                                BaseApplication.getInstance().set("num",businessNumber)
                                val view: TextView = findViewById(R.id.login_business)
                                BaseApplication.getInstance().set("business_name", view.text.toString())
                                finish()
                            }else{
                                // One specific server message is replaced with a prompt to choose
                                // the merchant again; every other message is shown as it is.
                                if (jsonObject.getString("msg")=="信息错误"){
                                    ToastUtil.ToastCenter(context,"请重新选择商户")
                                }else{
                                    ToastUtil.ToastCenter(context,jsonObject.getString("msg"))
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                            ToastUtil.ToastCenter(context,"数据异常")
                        }
                    }
                    override fun onError(call: Call?, response: Response?, e: Exception?) {
                        super.onError(call, response, e)
                        mTipDialog.dismiss()
                        ToastUtil.ToastCenter(context,"服务器异常")
                    }
                })

            }
            R.id.iv_eye->{
                //进行密码显示隐藏
                if(findViewById<EditText>(R.id.login_password).inputType==InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT){
                    findViewById<EditText>(R.id.login_password).inputType=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    // Focus is requested again after changing inputType so the user can keep
                    // typing in the field.
                    findViewById<EditText>(R.id.login_password).requestFocus()
                }else{
                    findViewById<EditText>(R.id.login_password).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<EditText>(R.id.login_password).requestFocus()
                }
            }
            R.id.tv_mercjoin->{
                //商户入驻
                    startActivity(Intent(context, MerchantsJoinActivity::class.java))
            }
            R.id.tv_forget->{

                val view: TextView = findViewById(R.id.login_business)
                // Both the visible merchant name and the stored number must be present. A restored
                // name without a number is caught by the second check.
                if (view.text.toString()==""){
                    ToastUtil.ToastCenter(context,"请先选择要修改密码的商户")
                    return
                }
                if (businessNumber.length==0){
                    ToastUtil.ToastCenter(context,"请重新选择商户")
                    return
                }


                //忘记密码
                val intent= Intent(context,ForgetPwdActivity::class.java)
                intent.putExtra("buniss_num",businessNumber)
                intent.putExtra("buniss_name",findViewById<TextView>(R.id.login_business).text.toString())
                intent.putExtra("phone",findViewById<EditText>(R.id.login_phone).text.toString().trim())
                startActivity(intent)
            }
        }
    }

    /**
     * Called by LoginAdapter when a row is tapped. It copies that row's name to the label and its
     * number to businessNumber, then closes the picker.
     */
    override fun onLoginListItemClick(position: Int) {
        if (responseBean.isEmpty()){
            return
        }
        //点击商户后的回调
        val view: TextView = findViewById(R.id.login_business)
        view.text = responseBean!![position].mercName
        businessNumber = responseBean!![position].mercNum
        if (listDialog.isShowing){
            listDialog.dismiss()
        }
    }


    /**
     * Runs after every edit of the phone field. Reaching exactly 11 characters starts a lookup.
     * Any other length clears the merchant and password, so a merchant never stays paired with a
     * different number. For example, typing the 11th digit fetches the list, and deleting one
     * digit clears the selection.
     */
    override fun afterTextChanged(s: Editable) {
        if (findViewById<EditText>(R.id.login_phone).text!!.length==11){
            getBusinessList()
        }else{
            val view: TextView = findViewById<TextView>(R.id.login_business)
            view.text = ""
            findViewById<EditText>(R.id.login_password).setText("")
            businessNumber=""
        }
        // The delete button is shown or hidden here on every edit, separately from the lookup
        // logic above.
        if (s.isEmpty()) {
            val view: TextView = findViewById<TextView>(R.id.login_business)
            view.text = ""
            findViewById<EditText>(R.id.login_password).setText("")
            findViewById<ImageView>(R.id.iv_delete).visibility=View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_delete).visibility=View.VISIBLE
        }
    }

    //获取商户列表
    private fun getBusinessList(){
        // The trimmed phone text is sent, and the tip dialog stays up until one of the callbacks
        // dismisses it.
        mTipDialog.show()

        OkGo.post("https://merchant-portal.example/merController/findMerByPhone.action")
            .params("telephone", "android").params("phone", findViewById<EditText>(R.id.login_phone).text.toString().trim())
            .isMultipart(true).execute(object : StringCallback() {
                override fun onSuccess(s: String, call: Call, response: Response) {
                    mTipDialog.dismiss()
                    LogUtils.d(s)
                    try {
                        val fromJson = Gson().fromJson(s, LoginBean::class.java)
                        if (fromJson.code=="0000"){
                            // On success the list replaces responseBean before the adapter is
                            // built, so row taps always refer to the newest results.
                            responseBean = fromJson.response
                            // An empty list clears the label and password but leaves
                            // businessNumber unchanged, then returns before the picker opens.
                            if (responseBean.isEmpty()){
                                ToastUtil.ToastCenter(context,"没有商户")
                                val view: TextView = findViewById(R.id.login_business)
                                view.text = ""
                                findViewById<EditText>(R.id.login_password).setText("")
                                return
                            }
                            val adapter = LoginAdapter(context, responseBean)
                            adapter.setMItemClickListener(this@LoginActivity)
                            mLoginList.adapter = adapter
                        }else{
                            ToastUtil.ToastCenter(context,fromJson.msg)
                            return
                        }
                        // The picker opens only when a usable list was loaded, because the error
                        // and empty cases return earlier.
                        if (!listDialog.isShowing){
                            listDialog.show()
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                        ToastUtil.ToastCenter(context,"数据异常")
                    }
                }
                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    // Hands the exception and the tip dialog to showErrorInfo from BaseActivity.
                    showErrorInfo(e!!,mTipDialog)
                }
            })
    }

    /**
     * Required by TextWatcher; all handling happens in afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Prints the longitude only when a location is given; a null location does nothing.
     */
    private fun updatelocation(location: Location?){
        if(location != null){
            val s = location.longitude.toString() + "-----------------------"
            println(s)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_login
    }


    /**
     * Requests storage, camera, fine-location and phone-state permissions together under request
     * code 0.
     */
    private fun checkPermission() {
        ActivityCompat.requestPermissions(context,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
            0)
    }


    //APP升级
    private fun updateApp(){
        // type "3" and telephone "android" are the fixed query values the version endpoint is
        // sent.
        val params=HashMap<String,String>()
        params["type"]="3"
        params["telephone"]="android"
        OkGo.post("https://merchant-portal.example/appstore/info.action")
            .params(params).execute(object : StringCallback(){
                override fun onSuccess(s: String, call: Call, response: Response) {
                    LogUtils.d(s)
                    try {
                        val updateBean = Gson().fromJson(s, UpdateBean::class.java)
                        if (updateBean.code=="0000"){
                            val response = updateBean.response
                            val app = response.app
                            // Compares the server's versionCode with this install's. For example,
                            // a server value of 12 against an installed 11 opens the update
                            // dialog. If getVersionCode returns "", parseInt throws, and the catch
                            // block only dismisses the tip dialog.
                            if (app.versionCode>Integer.parseInt(getVersionCode(context))){
                                showDownDialog(app)
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        mTipDialog.dismiss()
                    }
                }
                override fun onError(call: Call?, response: Response?, e: Exception?) {
                    super.onError(call, response, e)
                    mTipDialog.dismiss()
                }
            })
    }

    override fun onRestart() {
        super.onRestart()
    }


    /**
     * Returns the installed versionCode as a string, or "" if the package lookup fails. The login
     * request sends this string, and updateApp parses it for comparison.
     */
    fun getVersionCode(context: Context): String {
        var versionCode=""
        val packageManager = context.packageManager
        try {
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionCode = "" + packInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }


    /**
     * Builds a dialog that cannot be dismissed by tapping outside it. A "later" button is added
     * only when app.flag is "0"; otherwise updating is the only choice. Choosing update opens
     * app.url with ACTION_VIEW.
     */
    private fun showDownDialog(app: UpdateBean.ResponseBean.AppBean) {
        //创建对话框建造者
        val mBuilder = AlertDialog.Builder(this)
        //给建造者配置参数
        mBuilder.setTitle("更新")
        //点击对话框以外的区域是否让对话框消失
        mBuilder.setCancelable(false)
        mBuilder.setMessage("发现新版本 v"+app.versionName+"（使用移动网络升级将产生数据流量）\n\n*"+app.content)

        //设置负面按钮
        if (app.flag == "0"){
            mBuilder.setNegativeButton("下次再说") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        }

        mBuilder.setPositiveButton("立即更新") { dialog, _ ->
            val downUrl = app.url
            LogUtils.d(downUrl)
            dialog.dismiss()
            // 通过Intent传递给浏览器
            val browseIntent = Intent()
            browseIntent.action = Intent.ACTION_VIEW
            val browseUri = Uri.parse(downUrl)
            browseIntent.data = browseUri
             startActivity(browseIntent)

        }
        //显示对话框
        mAlertDialog = mBuilder.create()
        // A new dialog is created on every call; this check applies only to that new instance.
        if (!mAlertDialog.isShowing){
            mAlertDialog.show()
        }
    }

    /**
     * Derives the file name from the text between the last slash and the last dot. For example,
     * ".../files/app-1.2.apk" gives "app-1.2", saved as "app-1.2.apk". The last dot must come
     * after the last slash, or substring throws.
     */
    private fun downloadAPKFile(url: String) {

        //获取文件名
        val slashIndex = url.lastIndexOf("/")
        val dotIndex = url.lastIndexOf(".")
        var baseName = url.substring(slashIndex + 1, dotIndex)
        val fileName = "$baseName.apk"

        val utils = HttpUtils()
        //下载到sd卡
        utils.download(url,
            "/sdcard/download/$fileName",
            false,  //是否支持断点下载
            true,  //如果从请求返回信息中获取到文件名，下载完成后自动重命名。
            object : RequestCallBack<File?>() {
                // A horizontal progress dialog out of 100 is created when the transfer starts and
                // is shown until the download fails or succeeds.
                override fun onStart() {
                    //气泡下载
                    pdialog = ProgressDialog(
                        context,
                        0
                    )
                    //设置标题栏图标
                    pdialog.setIcon(android.R.drawable.stat_sys_download)
                    pdialog.setTitle("下载中...")
                    //点外部是否让它消失
                    pdialog.setCancelable(false)
                    //设置最大值
                    pdialog.max = 100

                    //设置进度条默认基础
                    pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)

                    pdialog.show()
                }

                // Converts bytes received into a percentage. For example, 512 of 2048 bytes gives
                // 25.
                override fun onLoading(
                    total: Long,
                    current: Long,
                    isUploading: Boolean
                ) {
                    //根据以下参数来计算进度
                    val percent = current * 100 / total
                    pdialog.progress = percent.toInt()

                }

                override fun onFailure(
                    error: HttpException,
                    msg: String
                ) {
                    pdialog.dismiss()
                    ToastUtil.ToastCenter(context,
                       "服务器异常"
                    )
                }

                override fun onSuccess(responseInfo: ResponseInfo<File?>) {
                    pdialog.dismiss()
                    // Installs from the external storage "download" folder under the same file
                    // name used as the download target.
                    doInstall(Environment.getExternalStorageDirectory().toString()+"/download/"+fileName)
                }
            })

    }

    /**
     * From API 24 the APK is shared as a content URI with a temporary read grant. Older versions
     * pass a plain file URI and start a new task. Each branch assigns flags instead of adding
     * them, so only one flag is ever set.
     */
    fun doInstall(apkFilePath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        //7.0以上版本提供了android.support.v4.content.FileProvider这个类，以帮助您安装APP
        if (Build.VERSION.SDK_INT >= 24 ){
            //添加这一句表示对目标应用临时授权该Uri访问权限
            intent.flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(context, "com.lzy.okgo.fileProvider", File(apkFilePath))  //与manifest下面provider中的name和authorities对应
            //参数3 = 要安装的apk文件的File对象
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        }else{
            intent.setDataAndType(Uri.fromFile(File(apkFilePath)),
                "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }





}
