/*
 * Shows a read-only detail page for a service order. onCreate reads businessType and
 * businessMimeType from the launching intent, fills the type label through OrderUtil from the mime
 * type, sets a fixed in-progress status and picks the remark text by mime type. The back icon
 * closes the page, and the contact button hands off to WxCustomerService.
 */
package com.calsatro.wx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.OrderUtil;
import app.util.WxCustomerService;

/**
 * Detail of a cleaning-service order (60-64) or a bill-recovery order (86), opened from the order
 * list and after paying. These are services the engineers carry out, so the page shows what was
 * bought, that it is being handled and what happens next, and offers the customer service.
 */
public class PictureOrderClearDetailActivity extends PictureBaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent extras; each is null when the launcher omits that extra.
     */
    public String businessType;
    public String businessMimeType;

    public ImageView backButton;
    public TextView titleText;
    public TextView typeText;
    public TextView statusText;
    public TextView remarkText;
    public Button contactButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_order_clear_detail);
        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");

        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_toptv);
        titleText.setText(getString(R.string.title_name, getString(R.string.order_details)));
        typeText = (TextView) findViewById(R.id.clear_detail_type);
        typeText.setText(OrderUtil.getOrderTypeName(businessMimeType));
        statusText = (TextView) findViewById(R.id.clear_detail_status);
        // The status is the same in-progress text for every order type.
        statusText.setText(R.string.wx_clear_dealing);
        // Bill recovery has its own next steps; the cleaning services share theirs.
        remarkText = (TextView) findViewById(R.id.clear_detail_remark);
        // The literal comes first, so a null mime type yields false and the cleaning text instead
        // of a NullPointerException. For example, "86" selects wx_clear_dealing2 and "60" selects
        // wx_clear_dealing1.
        remarkText.setText("86".equals(businessMimeType) ? R.string.wx_clear_dealing2 : R.string.wx_clear_dealing1);
        contactButton = (Button) findViewById(R.id.clear_detail_btn_contact);
        contactButton.setText(R.string.picture_contact_kf);
        contactButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            closeActivity();
        } else if (id == R.id.clear_detail_btn_contact) {
            // This page stays open underneath, since nothing here closes it; the service is opened
            // with the inherited context.
            WxCustomerService.openCustomerService(context);
        }
    }
}
