/*
 * Payment-channel picker for the goods item held by PayActivity. It fills in title, description,
 * price and the new-user label, and shows the wechat and alipay buttons only when GamePay's
 * channel list contains them. Confirming calls GamePay.pay with the selected channel and closes
 * the picker.
 */
package com.pelvatia.wdyy.wdwm.ff.p;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatia.wdyy.wdwm.ff.R;

import java.util.List;

public class NTPayActivity extends PayActivity {
    /**
     * Sent to GamePay.pay on confirm; empty means no channel is available, so confirm only closes.
     */
    public String mCurPayChannel = "wechat";
    @Override
    public void Init() {
        setContentView(R.layout.activity_nt_pay);

        ImageView wxbg = findViewById(R.id.bg_xuanze_wx);
        ImageView alibg = findViewById(R.id.bg_xuanze_ali);
        TextView wxText = findViewById(R.id.wxText);
        TextView aliText = findViewById(R.id.alipayText);
        View btnAliPay = findViewById(R.id.btnAliPay);
        // Selecting a channel swaps the highlight backgrounds and text colours between the two
        // buttons.
        btnAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurPayChannel = "alipay";
                wxbg.setImageResource(R.drawable.bg_xuanze2);
                alibg.setImageResource(R.drawable.bg_xuanze1);
                wxText.setTextColor(Color.parseColor("#616f59"));
                aliText.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });
        View btnWxPay = findViewById(R.id.btnWxPay);
        btnWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurPayChannel = "wechat";
                wxbg.setImageResource(R.drawable.bg_xuanze1);
                alibg.setImageResource(R.drawable.bg_xuanze2);
                wxText.setTextColor(Color.parseColor("#FFFFFF"));
                aliText.setTextColor(Color.parseColor("#616f59"));
            }
        });
        // Tapping the root or the close button closes the picker without paying.
        findViewById(R.id.payRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.payClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Always closes the picker; the order itself is created asynchronously by GamePay.pay.
        findViewById(R.id.btn_zhifu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mCurPayChannel)) {
                    GamePay.pay(mCurPayChannel);
                }
                finish();
            }
        });
        View bgView = findViewById(R.id.bg_beijingtu);
        // The empty listener makes the card consume taps instead of letting them fall through to
        // views behind it.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bgView.setScaleX(0.9f);
        bgView.setScaleY(0.9f);
        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://gg.example/permission/wdwm_user.html");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        intent.getStringExtra("title");
        ((TextView)findViewById(R.id.payTitle)).setText(mGoodsItem.name);
        intent.getStringExtra("desc");
        ((TextView)findViewById(R.id.payDesc)).setText(mGoodsItem.desc);

        // Resolves the selection from the server list. With [alipay], the wechat button is hidden
        // and "alipay" is selected; with [wechat], the alipay button is hidden; with neither, both
        // are hidden and the selection is empty.
        List<String> channelList = GamePay.getPayChannelList();
        if (!channelList.contains("wechat")) {
            btnWxPay.setVisibility(View.GONE);
            if (channelList.contains("alipay")) {
                mCurPayChannel = "alipay";
            }else {
                mCurPayChannel = "";
            }
        }
        if (!channelList.contains("alipay")) {
            btnAliPay.setVisibility(View.GONE);
            if (channelList.contains("wechat")) {
                mCurPayChannel = "wechat";
            }else {
                mCurPayChannel = "";
            }
        }

        TextView newUser = findViewById(R.id.newUser);
        // new_user_tag decides whether the new-user label is shown.
        if (mGoodsItem.new_user_tag) {
            newUser.setVisibility(View.VISIBLE);
        }else {
            newUser.setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.money)).setText(String.valueOf(mGoodsItem.money));
        TextView sm = findViewById(R.id.showmoney);
        // show_money is shown with a ￥ prefix and struck through, next to the money value.
        sm.setText("￥" + String.valueOf(mGoodsItem.show_money));
        sm.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * mGoodsItem must be set beforehand, as GamePay.showPayActivity does, because Init reads its
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init();
    }
}
