/*
 * Shows the user's verified real-name details. On start it reads the saved token and requests the
 * verification info through the presenter. The reply reaches view, which fills the name and ID
 * number, or shows the audit status text when auditStatus is 0 or 1.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.BaseMVPActivity;
import com.solrarix.mall.liquor.model.CertificationInfoBean;
import com.solrarix.mall.liquor.mvp.Contract;
import com.solrarix.mall.liquor.mvp.Presenter;

import java.util.HashMap;
import java.util.Map;

//实名认证成功页面
public class CertificationSuccessActivity extends BaseMVPActivity<Contract.View, Presenter> implements Contract.View, View.OnClickListener {

    private RelativeLayout bt_back;
    private SharedPreferences sp;
    private String token;
    private TextView realName, realIdNumber;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);

        bt_back = findViewById(R.id.bt_back);
        realName = findViewById(R.id.realName);
        realIdNumber = findViewById(R.id.realIdNumber);

        bt_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // An empty string is sent if no token was saved.
        token = sp.getString("token", "");

        //实名认证详情
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // The reply is parsed as CertificationInfoBean and delivered to view.
        mPresenter.getPresenter("app/cellarmemberverifiedauditdb/info", params, CertificationInfoBean.class);
    }

    @Override
    public void view(Object object) {
        if (object instanceof CertificationInfoBean) {
            CertificationInfoBean infoBean = (CertificationInfoBean) object;
            // A nonzero code is ignored, and the text views keep whatever the layout gives them.
            if (infoBean.code == 0) {
                // For example, auditStatus 2 fills both fields, while 0 or 1 only toasts
                // auditStatusStr and leaves the fields untouched.
                if (!(infoBean.data.auditStatus == 0 || infoBean.data.auditStatus == 1)) {

                    realName.setText(infoBean.data.name);
                    realIdNumber.setText(infoBean.data.identityNumber);
                } else {
                    Toast.makeText(this, infoBean.data.auditStatusStr, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_certification_succes_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }

}
