package com.google.extra;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The offer of a purchase through third-party pay: shows the price (in fen, shown in yuan), the
 * description and the gift percent when above 0, with one button for each pay way that was set.
 */
public class DiscountDailog extends Dialog {

	private LinearLayout layout;
	private TextView giftView;

	public DiscountDailog(Context context, int price, String desc) {
		super(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addText(String.format(Locale.US, "%.2f元", price / 100.0f));
		addText(desc);
		giftView = addText("");
		giftView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
	}

	public void setGiftPercent(float percent) {
		giftView.setText(String.format(Locale.US, "赠送%.0f%%", percent));
		giftView.setVisibility(percent > 0 ? View.VISIBLE : View.GONE);
	}

	public void setWxClickListener(View.OnClickListener listener) {
		addButton("微信支付", listener);
	}

	public void setZfbClickListener(View.OnClickListener listener) {
		addButton("支付宝", listener);
	}

	private TextView addText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		layout.addView(view);
		return view;
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}
}
