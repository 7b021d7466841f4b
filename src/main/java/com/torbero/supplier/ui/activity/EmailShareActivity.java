/*
 * Composes an email that shares one or more attachments passed in the intent under "attachList".
 * On start it fetches a share template from the API and fills its {Name} and {Company}
 * placeholders from the user held in AppConfig to form the body; the topic is prefilled only when
 * exactly one attachment is passed. Sending checks the fields, posts a JSON body with subject,
 * body, attachment ids and one recipient, and on status 200 adds or refreshes that recipient in
 * the local history. The history screen, opened with request code 3, returns a chosen address
 * through onActivityResult.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.bean.EmailShareBean;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.bean.ReceiverHistoryBean;
import com.torbero.supplier.bean.ShareTemplateBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmailShareActivity extends BaseActivity {


    @BindView(R.id.receiver)
    EditText etReceiver;
    @BindView(R.id.et_topic)
    EditText etTopic;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.right)
    TextView tvRight;
    /**
     * Read from the "attachList" extra; it must be non-null because initViews and sendEmail call
     * size() on it.
     */
    private ArrayList<AttachListBean.Attachment> items;
    private LoadingLayout loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_share);
        ButterKnife.bind(this);
        // initViews must run first: it creates loading, which initData shows at once.
        initViews();
        initData();
    }

    private void initData() {
        // The request runs on the io scheduler and the callback on the main thread so it can write
        // to the views.
        loading.showLoading();
        ApiClient.getApi()
                .getShareTemplate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<ShareTemplateBean>(loading) {
                    @Override
                    protected void MyCallBack(ShareTemplateBean shareTemplateBean) {
                        GetUserInfoBean.User user = AppConfig.getUser();
                        // With no user in AppConfig the body stays unfilled and the loading view
                        // is never switched to content.
                        if (user != null) {
                            // Fills {Name} with the user's name, or with the mobile number when
                            // the name is empty. The name is put in as plain text.
                            String withName = shareTemplateBean.getTemplate().replace("{Name}", user.getName().isEmpty() ? user.getMobile() : user.getName());
                            // String.replace swaps every occurrence; an empty company name and a
                            // non-empty one both end up as the name itself.
                            String content = withName.replace("{Company}", user.getCompany().getName().isEmpty() ? "" : user.getCompany().getName());
                            etContent.setText(content);
                            loading.showContent();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    private void initViews() {
        tvTitle.setText("邮件分享");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("发送");
        items = (ArrayList<AttachListBean.Attachment>) getIntent().getSerializableExtra("attachList");
        // With several attachments the topic stays blank and must be typed before sending.
        if (items.size() == 1) {
            etTopic.setText("蚂蚁抢单宝：客户图纸附件" + items.get(0).getFileName());
        }
        loading = LoadingLayout.wrap(this);
        // Retry reruns the whole template fetch.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });
    }

    @OnClick({R.id.back, R.id.history_receiver, R.id.right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.history_receiver:
                // Request code 3 is matched in onActivityResult; an empty extras map is passed.
                ActivityUtils.startActivity(this, HistoryReceiverActivity.class, new HashMap<String, Object>(), 3);
                break;
            case R.id.right:
                //发送邮件
                sendEmail();
                break;
        }
    }

    //发送邮件
    private void sendEmail() {
        // Fields are trimmed first, so whitespace-only input counts as empty.
        final String receiver = etReceiver.getText().toString().trim();
        String topic = etTopic.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one toast appears; the email
        // format is checked after all three emptiness checks.
        if (receiver.isEmpty()) {
            UIUtils.makeToast("请输入收件人");
            return;
        }
        if (topic.isEmpty()) {
            UIUtils.makeToast("请输入主题");
            return;
        }
        if (content.isEmpty()) {
            UIUtils.makeToast("请输入内容");
            return;
        }
        if (!UIUtils.isEmail(receiver)) {
            UIUtils.makeToast("请输入正确的邮箱");
            return;
        }
        // Payload shape, e.g. {"subject": topic, "body": content, "attachmentIdSet": [each
        // attachment id], "toSet": [receiver]}; toSet always holds one address.
        JSONObject params = new JSONObject();
        JSONArray attachList = new JSONArray();
        JSONArray toEmail = new JSONArray();
        try {
            params.put("subject", topic);
            params.put("body", content);
            for (int i = 0; i < items.size(); i++) {
                attachList.put(items.get(i).getId());
            }
            toEmail.put(receiver);
            params.put("attachmentIdSet", attachList);
            params.put("toSet", toEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getApi()
                .emailShare(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<EmailShareBean>() {
                    @Override
                    protected void MyCallBack(EmailShareBean shareBean) {
                        if(shareBean.getStatusCode() == 200){
                            // Looks up history by the "text" field: no match saves a new entry,
                            // otherwise the first match gets a fresh create_time, so one address
                            // is not stored twice by this code.
                            List<ReceiverHistoryBean> listReceivers = ReceiverHistoryBean.listByField("text", receiver);
                            if(listReceivers.size() == 0){
                                ReceiverHistoryBean bean = new ReceiverHistoryBean();
                                bean.setText(receiver);
                                bean.setCreate_time(System.currentTimeMillis());
                                bean.save();
                            }else{
                                listReceivers.get(0).setCreate_time(System.currentTimeMillis());
                                listReceivers.get(0).save();
                            }
                        }
                        // The dialog shows the server message for any status code, not only 200,
                        // and confirming closes the screen.
                        new AlertDialog(EmailShareActivity.this).init()
                                .settPositiveButtonColor(getResources().getColor(R.color.green))
                                .setMsg(shareBean.getMessage())
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 3 replaces the receiver field with the
        // "Receiver" extra; cancelling leaves it unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    etReceiver.setText(data.getStringExtra("Receiver"));
                    break;
            }
        }
    }
}
