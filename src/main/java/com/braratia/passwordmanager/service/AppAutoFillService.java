/*
 * Supplies autofill data for login forms. onFillRequest scans the current screen's editable text
 * fields, picks a password field and a username field by hint text and input type, and answers the
 * system callback. On devices whose brand is not in a fixed list, and on one version of a listed
 * build, it fetches the stored account list from the server, AES-decrypts it, and offers one
 * dataset per account. On the other listed brands it offers a single locked entry that opens
 * AllPassWordListActivity. onSaveRequest records the text of hinted fields into the shared
 * suggestions list. The node fields carry the chosen fields from the scan into the asynchronous
 * network callbacks.
 */
package com.braratia.passwordmanager.service;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.Intent;
import android.os.Build;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.braratia.passwordmanager.R;
import com.braratia.passwordmanager.bean.App;
import com.braratia.passwordmanager.bean.RxAllPasswordListBean;
import com.braratia.passwordmanager.bean.RxDateBean;
import com.braratia.passwordmanager.bean.RxKeyWordBean;
import com.braratia.passwordmanager.network.NetWorkUtils;
import com.braratia.passwordmanager.ui.activity.AllPassWordListActivity;
import com.braratia.passwordmanager.utils.AESCBCUtil;
import com.braratia.passwordmanager.utils.ConfigUtils;
import com.braratia.passwordmanager.utils.LogUtil;
import com.braratia.passwordmanager.utils.MD5Utils;
import com.braratia.passwordmanager.utils.SharedPreferencesUtilsKt;
import com.braratia.passwordmanager.utils.ToastKt;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import rxhttp.wrapper.param.RxHttp;

/**
 * Autofill service whose fill path depends on the device brand, and whose save path only collects
 * hinted field text into memory.
 */
public class AppAutoFillService extends AutofillService {
    /**
     * Static, so it is shared by every instance of the service; each save request appends exactly
     * one map of first hint to field text, even when that map is empty.
     */
    private static final List<Map<String, String>> suggestions = new ArrayList<>();
    /**
     * Replaced by the decrypted server account list on each successful fetch; it starts as an
     * empty list.
     */
    private List<App> listData = new ArrayList<>();
    /**
     * user and pwd are used only by the locked-entry branch, and passField and userField only by
     * the two network branches. All four are reset to null at the start of every fill request. The
     * network lambdas read passField and userField when the response arrives, not when the request
     * was made.
     */
    private AssistStructure.ViewNode user;
    private AssistStructure.ViewNode passField;
    private AssistStructure.ViewNode pwd;
    private AssistStructure.ViewNode userField;
    public static int pendingIntentId=1;
    /**
     * 当保存时回调的方法
     */
    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        // Takes the structure of every fill context in the save session, not only the last one, so
        // fields from each screen of the session are scanned.
        List<AssistStructure> structures = request.getFillContexts().stream().map(FillContext::getStructure).collect(Collectors.toList());
        List<AssistStructure.ViewNode> nodes = new ArrayList<>();
        // Collects, in depth-first order, every node whose autofill hints array is non-null.
        parseAllAutofillNode(structures,nodes);
        Map<String, String> map = new HashMap<>();
        for (AssistStructure.ViewNode n : nodes) {
            // Only the first hint is used as the key, so when two nodes share a first hint, the
            // later node in traversal order overwrites the earlier one. Nodes with null text are
            // left out.
            if (n.getText() != null) map.put(n.getAutofillHints()[0],n.getText().toString());
        }
        suggestions.add(map);
        LogUtil.e("map文件",map.keySet().toString());
        // Success is always reported, whatever was collected, so the system shows no save error.
        callback.onSuccess();
    }
    /**
     * 通过反射读取EMUI版本号，失败时返回null
     */
    public static String getEMUI() {
        String emui = null;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // lookup or invoke failure falls through to the catch and leaves emui null.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mth = clz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver argument is ignored. A String[] is itself an
            // Object[], so invoke treats it as the argument array and passes one String argument.
            emui = (String) mth.invoke(clz, new String[]{"ro.build.version.emui"});
        } catch (Exception e) {
            // Every exception is swallowed here, and the caller receives null.
            e.printStackTrace();
        }
        return emui;
    }
    //DFS 深度优先遍历Node树、以查找可能用于自动填写的输入字段。
    private void traverseStructure(AssistStructure structure,List<AssistStructure.ViewNode> editTexts) {
        // Windows are visited in index order, and matches are appended to editTexts in that order,
        // which is the order the fill logic later walks.
        int windowCount = structure.getWindowNodeCount();
        for (int i = 0; i < windowCount; i++) {
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            //使用深度优先查询搜索符合条件ViewNode
            traverseNode(windowNode.getRootViewNode(),editTexts);
        }
    }

    //DFS 深度优先遍历树结构逐个扫描元素
    private void traverseNode(AssistStructure.ViewNode viewNode,List<AssistStructure.ViewNode> editTexts) {
        // A node without a class name is skipped together with its whole subtree.
        if (viewNode != null && viewNode.getClassName()!=null){
            //1、找到Edittext
            if (viewNode.getClassName().contains("EditText")) {
                String edittext_id = viewNode.getIdEntry();
                String hint = viewNode.getHint();
                LogUtil.e("edittext_id",edittext_id+"---"+viewNode.getClassName()+ "--"+hint);
                //排除搜索框
                if (viewNode.getIdEntry() == null || !(viewNode.getIdEntry().contains("url") || viewNode.getIdEntry().contains("search") || viewNode.getIdEntry().contains("gs6") || viewNode.getIdEntry().contains("bhn"))){
                    editTexts.add(viewNode);
                    LogUtil.e("edittext_is",edittext_id+"---"+viewNode.getClassName()+ "--"+viewNode.getChildCount()+"--"+viewNode.getAutofillId()+"--"+viewNode.getInputType());
                }
                LogUtil.e("emailFields",""+ editTexts.size());
                // Returning here means children of a matched text field are never scanned.
                return;
            }

            //如果不是则继续遍历判断直到孩子节点
            for (int i = 0; i < viewNode.getChildCount(); i++) {
                AssistStructure.ViewNode childNode = viewNode.getChildAt(i);
                traverseNode(childNode,editTexts);
            }
        }
    }

    /**
     * 当点击输入框时回调的方法
     */
    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
        List<FillContext> fillContexts = request.getFillContexts();
        // The last fill context is the screen the user is on now; only that structure is scanned
        // for filling.
        AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();
        ArrayList<AssistStructure.ViewNode> nodes = new ArrayList<>();
        traverseStructure(structure,nodes);
        // Cleared before the field selection below so that picks from a previous request cannot
        // survive into this one.
        passField = userField = pwd = user = null;
        // At least two candidate fields are needed. For one or none, a null response tells the
        // system there is nothing to offer.
        if (nodes.size() < 2){
            callback.onSuccess(null);
        } else {
            LogUtil.e("brand_1", Build.BRAND);
            // Case-insensitive match against seven brand names. Brands outside this list take the
            // network path, and only that path attaches save info.
            if (!(Build.BRAND.equalsIgnoreCase("huawei")||Build.BRAND.equalsIgnoreCase("HONOR")||Build.BRAND.equalsIgnoreCase("Xiaomi")||Build.BRAND.equalsIgnoreCase("OnePlus")||Build.BRAND.equalsIgnoreCase("OPPO")||Build.BRAND.equalsIgnoreCase("Meizu")||Build.BRAND.equalsIgnoreCase("samsung"))){
                List<AssistStructure.ViewNode> userlist= new ArrayList<>();
                // isPassword is tested before isUsername, so a field matching both counts as the
                // password. passField ends as the last password-like field. Once a username field
                // has been seen, userField is re-set on each later pass and so ends as the last
                // one collected. Example: hints [phone keyword, password keyword] with input type
                // 129 give userField at i=0 and passField at i=1.
                for (int i=0;nodes.size()>i;i++){
                    if (isEdittext(nodes.get(i))){
                        if (isPassword(nodes.get(i))){
                            passField = nodes.get(i);
                            LogUtil.e("passField",passField.getHint()+"--"+passField.getIdEntry());
                        } else if (isUsername(nodes.get(i))){
                            userlist.add(nodes.get(i));
                            LogUtil.e("userlist",userlist.size()+"--"+userlist.get(0).getHint()+"--"+userlist.get(userlist.size()-1).getHint());
                        }
                    }
                    // Until a username-like field has been collected, there is nothing to assign.
                    if (userlist.isEmpty()) continue;
                    userField = userlist.get(userlist.size()-1);
                    LogUtil.e("userfield",userField.getHint()+"--"+userField.getIdEntry());
                }
                // Both fields are required, because every dataset below writes to both autofill
                // ids.
                if (passField==null||userField==null){
                    callback.onSuccess(null);
                    return;
                }
                // The first call fetches the per-user value used to derive the transport key. The
                // token header comes from shared preferences, and observeOn moves both result
                // lambdas to the main thread.
                RxHttp.postJson(NetWorkUtils.Companion.getGet_KeyWord()).setAssemblyEnabled(false).addHeader("token", SharedPreferencesUtilsKt.getSharedPreferencesString("token"))
                        .asClass(RxKeyWordBean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
                            if (r.getCode()==200){
                                //以tp_key的MD5值为密钥，AES加密传输数据
                                String keyword = MD5Utils.MD5Encoder(r.getData().getTp_key());
                                HashMap<String,Object> values = new HashMap<>();
                                // An empty keyword and type_id 1 make up the whole request filter;
                                // the JSON is encrypted and sent as the data field.
                                values.put("keyword","");
                                values.put("type_id",1);
                                String s1 = new Gson().toJson(values);
                                RxHttp.postJson(NetWorkUtils.Companion.getAllPassword()).setAssemblyEnabled(false).
                                        addHeader("token", SharedPreferencesUtilsKt.getSharedPreferencesString("token")).
                                        add("data",AESCBCUtil.encrypt(s1,keyword,keyword)).asClass(RxDateBean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(rx->{
                                    if (rx.getCode()==200){
                                        //通过同一密钥AES解密数据
                                        String result = AESCBCUtil.decrypt(rx.getData(),keyword,keyword);
                                        RxAllPasswordListBean jj = new Gson().fromJson(result, RxAllPasswordListBean.class);
                                        listData = jj.getApp_list();
                                        FillResponse.Builder responseBuilder = new FillResponse.Builder();
                                        // When is_vip() returns any value other than 1, one
                                        // dataset is built per account. When it returns 1, the two
                                        // fixed message rows below are built instead.
                                        if (jj.getUser().is_vip()!=1) {
                                            for (int i = 0; i < listData.size(); i++) {
                                                Dataset.Builder datasetBuilder = new Dataset.Builder();
                                                String app_name = listData.get(i).getApp_name();
                                                String app_pwd = listData.get(i).getApp_pwd();
                                                String app_user = listData.get(i).getApp_user();
                                                // Each row shows the account's app name. The text
                                                // colour switches only when uiMode equals 33
                                                // exactly; any other value gets the dark text
                                                // colour.
                                                RemoteViews remoteViews = createPresentation(app_name, R.layout.item_remote_list);
                                                //暗黑模式下设置字体颜色
                                                if (getApplicationContext().getResources().getConfiguration().uiMode == 33) {
                                                    //Night mode
                                                    remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_FFFFFF));
                                                } else {
                                                    //Light mode
                                                    remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_000000));
                                                }
                                                // Each dataset fills the username field with
                                                // app_user and the password field with app_pwd. Both
                                                // share one presentation row. A null autofill id
                                                // throws here, inside the subscriber.
                                                datasetBuilder.setValue(Objects.requireNonNull(userField.getAutofillId()), AutofillValue.forText(app_user), remoteViews)
                                                        .setValue(Objects.requireNonNull(passField.getAutofillId()), AutofillValue.forText(app_pwd), remoteViews);


                                                // Save info is set again on every pass, and the last
                                                // call stands. It asks the system to offer saving
                                                // for these two fields, which later arrives in
                                                // onSaveRequest.
                                                responseBuilder.addDataset(datasetBuilder.build()).setSaveInfo(new SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_PASSWORD | SaveInfo.SAVE_DATA_TYPE_USERNAME, new AutofillId[]{userField.getAutofillId(),
                                                        passField.getAutofillId()}).build());
                                                LogUtil.e("eeevip");
                                            }
                                        }else {
                                            LogUtil.e("eeeunvip");
                                            List<String>vip = new ArrayList<>();
                                            // The two fixed message rows become datasets with
                                            // empty text for both fields, so picking one writes
                                            // empty strings into the form.
                                            vip.add("请开通VIP,畅享自动填充。");
                                            vip.add("如需关闭，请前往设置操作");
                                            for (int i = 0; i < vip.size(); i++) {
                                                Dataset.Builder datasetBuilder = new Dataset.Builder();
                                                RemoteViews remoteViews = createPresentation(vip.get(i), R.layout.item_unvip);
                                                //暗黑模式下设置字体颜色
                                                if (getApplicationContext().getResources().getConfiguration().uiMode == 33) {
                                                    //Night mode
                                                    remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_FFFFFF));
                                                } else {
                                                    //Light mode
                                                    remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_000000));
                                                }
                                                datasetBuilder.setValue(Objects.requireNonNull(userField.getAutofillId()), AutofillValue.forText(""),remoteViews)
                                                        .setValue(Objects.requireNonNull(passField.getAutofillId()), AutofillValue.forText(""),remoteViews);
                                                // This branch also attaches the same save info, once
                                                // per message row.
                                                responseBuilder.addDataset(datasetBuilder.build()).setSaveInfo(new SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_PASSWORD | SaveInfo.SAVE_DATA_TYPE_USERNAME, new AutofillId[]{userField.getAutofillId(), passField.getAutofillId()}).build());
                                            }
                                        }
                                        // With an empty account list and is_vip() not 1, the loop
                                        // adds no dataset and no save info, and the builder is not
                                        // built; null is sent instead. Example: 0 accounts with
                                        // is_vip() 0 gives null, while is_vip() 1 always gives two
                                        // rows.
                                        FillResponse fillResponse = listData.isEmpty() && jj.getUser().is_vip()!=1 ? null : responseBuilder.build();
                                        //输入类型129为密码框
                                        LogUtil.e("type_id",""+passField.getInputType());
                                        // nodes is the list captured from the enclosing scan. Its
                                        // size was already checked to be at least two before any
                                        // request was sent.
                                        if (nodes.size()>=2){
                                            callback.onSuccess(fillResponse);
                                        } else {
                                            callback.onSuccess(null);
                                        }
                                    } else {
                                        callback.onSuccess(null);
                                    }
                                },e->{
                                    // Network or parsing errors in the second call show a toast
                                    // and answer with no suggestions, so the callback is still
                                    // completed.
                                    LogUtil.e("eeee",e.getMessage());
                                    ToastKt.showToast("请检查网络连接",Toast.LENGTH_SHORT);
                                    callback.onSuccess(null);
                                });
                            } else {
                                // A non-200 code from the key call ends the request with no
                                // suggestions and no toast.
                                callback.onSuccess(null);
                            }
                        },e->{
                            LogUtil.e("eee",e.getMessage());
                            ToastKt.showToast("请检查网络连接",Toast.LENGTH_SHORT);
                            callback.onSuccess(null);
                        });
            } else {
                LogUtil.e("emui",getEMUI());
                LogUtil.e("brand_1",ConfigUtils.INSTANCE.getBrand());
                // getEMUI() is compared with one exact version string. Matching devices use the
                // network path; the rest of the listed brands fall to the locked entry.
                if (getEMUI().equalsIgnoreCase("EmotionUI_8.2.0")){
                    List<AssistStructure.ViewNode> userlist= new ArrayList<>();
                    for (int i=0;nodes.size()>i;i++){
                        if (isEdittext(nodes.get(i))){
                            if (isPassword(nodes.get(i))){
                                passField = nodes.get(i);
                                LogUtil.e("passField",passField.getHint()+"--"+passField.getIdEntry());
                            } else if (isUsername(nodes.get(i))){
                                userlist.add(nodes.get(i));
                                LogUtil.e("userlist",userlist.size()+"--"+userlist.get(0).getHint()+"--"+userlist.get(userlist.size()-1).getHint());
                            }
                        }
                        if (userlist.isEmpty()) continue;
                        userField = userlist.get(userlist.size()-1);
                        LogUtil.e("userfield",userField.getHint()+"--"+userField.getIdEntry());
                    }
                    if (passField==null||userField==null){
                        callback.onSuccess(null);
                        return;
                    }
                    RxHttp.postJson(NetWorkUtils.Companion.getGet_KeyWord()).setAssemblyEnabled(false).addHeader("token", SharedPreferencesUtilsKt.getSharedPreferencesString("token"))
                            .asClass(RxKeyWordBean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
                                if (r.getCode()==200){
                                    //以tp_key的MD5值为密钥，AES加密传输数据
                                    String keyword = MD5Utils.MD5Encoder(r.getData().getTp_key());
                                    HashMap<String,Object> values = new HashMap<>();
                                    values.put("keyword","");
                                    values.put("type_id",1);
                                    String s1 = new Gson().toJson(values);
                                    RxHttp.postJson(NetWorkUtils.Companion.getAllPassword()).setAssemblyEnabled(false).
                                            addHeader("token", SharedPreferencesUtilsKt.getSharedPreferencesString("token")).
                                            add("data",AESCBCUtil.encrypt(s1,keyword,keyword)).asClass(RxDateBean.class).observeOn(AndroidSchedulers.mainThread()).subscribe(rx->{
                                        if (rx.getCode()==200){
                                            //通过同一密钥AES解密数据
                                            String result = AESCBCUtil.decrypt(rx.getData(),keyword,keyword);
                                            RxAllPasswordListBean jj = new Gson().fromJson(result, RxAllPasswordListBean.class);
                                            listData = jj.getApp_list();
                                            FillResponse.Builder responseBuilder = new FillResponse.Builder();
                                            if (jj.getUser().is_vip()!=1) {
                                                for (int i = 0; i < listData.size(); i++) {
                                                    Dataset.Builder datasetBuilder = new Dataset.Builder();
                                                    String app_name = listData.get(i).getApp_name();
                                                    String app_pwd = listData.get(i).getApp_pwd();
                                                    String app_user = listData.get(i).getApp_user();
                                                    RemoteViews remoteViews = createPresentation(app_name, R.layout.item_remote_list);
                                                    //暗黑模式下设置字体颜色
                                                    if (getApplicationContext().getResources().getConfiguration().uiMode == 33) {
                                                        //Night mode
                                                        remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_FFFFFF));
                                                    } else {
                                                        //Light mode
                                                        remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_000000));
                                                    }
                                                    datasetBuilder.setValue(Objects.requireNonNull(userField.getAutofillId()), AutofillValue.forText(app_user), remoteViews)
                                                            .setValue(Objects.requireNonNull(passField.getAutofillId()), AutofillValue.forText(app_pwd), remoteViews);
                                                    // Unlike the first network branch, no save info is
                                                    // attached here, so the system is not asked to offer
                                                    // saving.
                                                    Dataset dataset = datasetBuilder.build();
                                                    responseBuilder.addDataset(dataset);
                                                    LogUtil.e("eeevip");
                                                }
                                            }else {
                                                LogUtil.e("eeeunvip");
                                                List<String>vip = new ArrayList<>();
                                                vip.add("请开通VIP,畅享自动填充。");
                                                vip.add("如需关闭，请前往设置操作");
                                                for (int i = 0; i < vip.size(); i++) {
                                                    Dataset.Builder datasetBuilder = new Dataset.Builder();
                                                    RemoteViews remoteViews = createPresentation(vip.get(i), R.layout.item_unvip);
                                                    //暗黑模式下设置字体颜色
                                                    if (getApplicationContext().getResources().getConfiguration().uiMode == 33) {
                                                        //Night mode
                                                        remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_FFFFFF));
                                                    } else {
                                                        //Light mode
                                                        remoteViews.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_000000));
                                                    }
                                                    datasetBuilder.setValue(Objects.requireNonNull(userField.getAutofillId()), AutofillValue.forText(""),remoteViews)
                                                            .setValue(Objects.requireNonNull(passField.getAutofillId()), AutofillValue.forText(""),remoteViews);
                                                    responseBuilder.addDataset(datasetBuilder.build());
                                                }
                                            }
                                            // Same null rule as the first branch: with no accounts
                                            // and is_vip() not 1, the builder holds nothing at
                                            // all.
                                            FillResponse fillResponse = listData.isEmpty() && jj.getUser().is_vip()!=1 ? null : responseBuilder.build();
                                            //输入类型129为密码框
                                            LogUtil.e("type_id",""+passField.getInputType());
                                            if (nodes.size()>=2){
                                                callback.onSuccess(fillResponse);
                                            } else {
                                                callback.onSuccess(null);
                                            }
                                        } else {
                                            callback.onSuccess(null);
                                        }
                                    },e->{
                                        LogUtil.e("eeee",e.getMessage());
                                        ToastKt.showToast("请检查网络连接",Toast.LENGTH_SHORT);
                                        callback.onSuccess(null);
                                    });
                                } else {
                                    callback.onSuccess(null);
                                }
                            },e->{
                                LogUtil.e("eee",e.getMessage());
                                ToastKt.showToast("请检查网络连接",Toast.LENGTH_SHORT);
                                callback.onSuccess(null);
                            });
                } else {
                    LogUtil.e("jsondata", nodes.size() + "");
                    // These ids are gathered only for the log line below.
                    AutofillId[] keys=new AutofillId[nodes.size()];
                    for (int i=0;nodes.size()>i;i++){
                        keys[i]=nodes.get(i).getAutofillId();
                    }
                    // One fixed-label row is shown for the locked entry, coloured by the same
                    // uiMode test as the dataset rows.
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.item_remote_list);
                    //暗黑模式下设置字体颜色
                    if (getApplicationContext().getResources().getConfiguration().uiMode==33){
                        //Night mode
                        views.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_FFFFFF));
                    }else{
                        //Light mode
                        views.setTextColor(R.id.tvPackageName, getResources().getColor(R.color.color_000000));
                    }
                    views.setTextViewText(R.id.tvPackageName, "隐小卫密码自动填充服务");
                    Intent intent = new Intent(this, AllPassWordListActivity.class);
                    // The activity receives a fixed token string and the full structure.
                    // AssistStructure is Parcelable, so it can travel as an intent extra.
                    intent.putExtra("token","my_dataset");
                    LogUtil.e("bundle传递数据",new Gson().toJson(keys));
                    intent.putExtra("data",structure);
                    LogUtil.e("data",structure.toString());
                    // 创建一个需要验证后才能填充的 Dataset 对象
                    Dataset.Builder dataset = new Dataset.Builder(views)
                            .setAuthentication(PendingIntent.getActivity(this,1001,intent, PendingIntent.FLAG_CANCEL_CURRENT).getIntentSender());
                    // Same selection rules as the network branches, but the picks go into user and
                    // pwd.
                    List<AssistStructure.ViewNode> userlist= new ArrayList<>();
                    for (int i=0;nodes.size()>i;i++){
                        if (isEdittext(nodes.get(i))){
                            if (isPassword(nodes.get(i))){
                                pwd = nodes.get(i);
                                LogUtil.e("passField",pwd.getHint()+"--"+pwd.getIdEntry());
                            } else if (isUsername(nodes.get(i))){
                                userlist.add(nodes.get(i));
                                LogUtil.e("userlist",userlist.size()+"--"+userlist.get(0).getHint()+"--"+userlist.get(userlist.size()-1).getHint());
                            }
                        }
                        if (userlist.isEmpty()) continue;
                        user = userlist.get(userlist.size()-1);
                        LogUtil.e("userfield",user.getHint()+"--"+user.getIdEntry());
                    }
                    // Without both fields this branch reports failure rather than an empty
                    // success.
                    if (pwd==null||user==null){
                        callback.onFailure(null);
                        return;
                    }
                    // A Dataset must hold at least one value before build(). The username field
                    // gets empty text so the locked row is attached to that field.
                    dataset.setValue(user.getAutofillId(), AutofillValue.forText(""));
                    // 创建一个 FillResponse Builder 对象，并添加 Dataset 对象
                    FillResponse.Builder fillResponseBuilder = new FillResponse.Builder()
                            .addDataset(dataset.build());
                    //输入类型129为密码框
                    LogUtil.e("type_id",""+pwd.getInputType());
                    // pwd was chosen by isPassword, so this test repeats the earlier one. The
                    // response therefore goes out whenever both fields were found.
                    if (isPassword(pwd)){
                        if (nodes.size()>=2){
                            callback.onSuccess(fillResponseBuilder.build());
                        } else {
                            callback.onFailure(null);
                        }
                    } else {
                        callback.onFailure(null);
                    }
                }
            }
        }
    }


    /**
     * 解析所有的结构树，并且将带自动填充提示的节点添加至列表中
     */
    private void parseAllAutofillNode(List<AssistStructure> structures, List<AssistStructure.ViewNode> nodes) {
        // Visits every window of every structure in order and appends the matches to the caller's
        // list.
        for (AssistStructure structure : structures) {
            int windowCount = structure.getWindowNodeCount();
            for (int i = 0; i < windowCount; i++) {
                parseAllAutofillNode(structure.getWindowNodeAt(i).getRootViewNode(),nodes);
            }
        }
    }

    /**
     * 递归处理每一层节点，将带自动填充提示的节点添加到列表
     */
    private void parseAllAutofillNode(AssistStructure.ViewNode viewNode, List<AssistStructure.ViewNode> nodes) {
        // Unlike traverseNode, a hinted node is added and its children are still visited, so
        // nested hinted nodes are collected too.
        if (viewNode.getAutofillHints() != null) {
            nodes.add(viewNode);
        }
        int childCount = viewNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            parseAllAutofillNode(viewNode.getChildAt(i),nodes);
        }
    }

    /**
     * 获取所有节点的首个自动填充提示类型
     */
    private Map<AutofillId,String> parseAllHintType(List<AssistStructure> structures) {
        // Maps each hinted node's autofill id to its first hint, across all structures and
        // windows.
        Map<AutofillId,String>  map = new HashMap<>();
        for (AssistStructure structure : structures) {
            int windowCount= structure.getWindowNodeCount();
            for (int i = 0; i < windowCount; i++) {
                parseAllHintType(structure.getWindowNodeAt(i).getRootViewNode(),map);
            }
        }
        return map;
    }



    /**
     * 递归获取节点的首个自动填充提示类型
     */
    private void parseAllHintType(AssistStructure.ViewNode viewNode, Map<AutofillId,String> map) {
        if (viewNode.getAutofillHints() != null) {
            // Autofill ids differ per node, so each hinted node adds its own entry; only the first
            // hint is kept.
            map.put(viewNode.getAutofillId(),viewNode.getAutofillHints()[0]);
        }
        int childCount = viewNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            parseAllHintType(viewNode.getChildAt(i),map);
        }
    }


    /**
     * 创建填充项的展示视图
     * @param text 显示的文字
     * @param layoutId 布局Id
     */
    private RemoteViews createPresentation(String text,int layoutId) {
        // The view is built from this app's package, so layoutId must be a layout of this app
        // containing tvPackageName.
        RemoteViews presentation = new RemoteViews(getPackageName(), layoutId);
        presentation.setTextViewText(R.id.tvPackageName, text);
        return presentation;
    }

    private final boolean isPassword(AssistStructure.ViewNode viewInfo){
        // Both conditions must hold: the hint contains 密码, and the input type equals one of four
        // exact values. Example: hint 密码 with type 129 returns true; the same hint with type 1
        // returns false; a null hint returns false whatever the type.
        if (viewInfo.getHint() != null && viewInfo.getHint().contains("密码")){
            if (viewInfo.getInputType()==129||viewInfo.getInputType()==65665||viewInfo.getInputType()==145||viewInfo.getInputType()==128){
                return true;
            } else {
                LogUtil.e("viewInputInfo",viewInfo.getInputType()+"--"+viewInfo.getIdEntry());
            }
            return false;
        }
        LogUtil.e("viewhintInfo",viewInfo.getHint()+"--"+viewInfo.getIdEntry());
        return false;
    }

    private final boolean isUsername(AssistStructure.ViewNode viewInfo){
        // True when the hint contains any of five keywords. The input type is not checked, so any
        // field with a matching hint qualifies.
        if (viewInfo.getHint() != null && (viewInfo.getHint().contains("用户")||viewInfo.getHint().contains("手机")||viewInfo.getHint().contains("账户")||viewInfo.getHint().contains("账号")||viewInfo.getHint().contains("邮箱"))){
            LogUtil.e("viewInfotrue",viewInfo.getHint()+"--"+viewInfo.getIdEntry());
            return true;
        }
        LogUtil.e("viewInfo",viewInfo.getHint()+"--"+viewInfo.getIdEntry());
        return false;
    }

    private final boolean isEdittext(AssistStructure.ViewNode viewInfo){
        // Rejects only ids containing the same four substrings that traverseNode filters out; a
        // null id entry always counts as a text field.
        if (viewInfo.getIdEntry() != null && (viewInfo.getIdEntry().contains("url") || viewInfo.getIdEntry().contains("search") || viewInfo.getIdEntry().contains("gs6") || viewInfo.getIdEntry().contains("bhn"))) {
            return false;
        }
        return true;
    }
}
