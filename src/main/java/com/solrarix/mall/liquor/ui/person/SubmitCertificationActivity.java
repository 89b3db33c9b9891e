/*
 * Confirms a real-name certification: pressing the submit button GETs the certification info for
 * the stored token, and view() decides from the returned audit status. Any status other than 0 or
 * 1 opens the success screen; 0 and 1 show the server's status text as a toast and keep the user
 * here.
 */
package com.solrarix.mall.liquor.ui.person;

import android.content.Context;
import android.content.Intent;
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

public class SubmitCertificationActivity extends BaseMVPActivity<Contract.View,Presenter> implements Contract.View,View.OnClickListener{
    private TextView btnConfirmSubmitCertification;
    private RelativeLayout bt_back;
    private SharedPreferences sp;
    private String token;

    @Override
    protected Presenter initPresenter() {
        return new Presenter();
    }

    @Override
    protected void initView() {
        setTranslucentStatus();
        setStatusBarFontDark(true);
        bt_back = (RelativeLayout) findViewById(R.id.bt_back);
        btnConfirmSubmitCertification = (TextView) findViewById(R.id.btnConfirmSubmitCertification);
        bt_back.setOnClickListener(this);
        btnConfirmSubmitCertification.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Kept in a field so that onClick can send it later; an absent token becomes an empty
        // string.
        token = sp.getString("token", "");
    }

    @Override
    public void view(Object object) {
        if(object instanceof CertificationInfoBean){
            CertificationInfoBean certificationInfoBean = (CertificationInfoBean) object;
            if(certificationInfoBean.code==0){
                // For example, auditStatus 2 opens CertificationSuccessActivity, while 0 or 1
                // toasts auditStatusStr. A non-zero response code does nothing.
                if(certificationInfoBean.data.auditStatus != 0 && certificationInfoBean.data.auditStatus != 1){
                    startActivity(new Intent(SubmitCertificationActivity.this,CertificationSuccessActivity.class));
                }else {
                    Toast.makeText(SubmitCertificationActivity.this,certificationInfoBean.data.auditStatusStr,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnConfirmSubmitCertification:
                Map<String,Object> param = new HashMap<>();
                param.put("token",token);
                // Sent as a GET with the token as the only parameter; each tap issues a new
                // request, and each successful response is handled again in view().
                mPresenter.getPresenter("app/cellarmemberverifiedauditdb/info",param,CertificationInfoBean.class);
                break;
            case R.id.bt_back:
                finish();
                break;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_submit_certification_layout;
    }
}
