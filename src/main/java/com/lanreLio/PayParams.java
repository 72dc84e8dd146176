/*
 * A mutable holder for one payment request and its outcome. It is filled from a native string map
 * or by setters, then flattened back to a string map by toMap. Result codes -1, -2 and -3 set
 * reason to fixed user messages. copyFromAgent stamps the handling agent's id and channel.
 */
package com.lanreLio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayParams {
	private Context context = null;
	/**
	 * Defaults to 1; the copies that NetPayAgent forwards use 2.
	 */
	private int payTimes = 1;           ///< 支付次数
	private int payType = 0;
	/**
	 * It has no setter, so only copyFromAgent changes it, to the agent's channel.
	 */
	private int payAttribute = -1;
	private int payId = -1;
	private int payPrice = 0;

	private String payCode = "";
	private String payDesc = "";

	/**
	 * -4 is the starting result, and setPayResult gives it no message.
	 */
	private int payResult = -4;
	private String tradeId = "";        // 交易代码
	private String reason = "";         ///< 失败原因
	private String reasonCode = "";     ///< 失败原因

	private int giftCoinNum = 0;
	private float giftCoinPercent = 0.0f;
	private float discount = 1.0f;		///< 折扣

	private String userdata = "";

    public PayParams() {
    }
    /**
     * Only the seven listed keys are read. Other keys, and entries with a null key or value, are
     * skipped. A non-numeric payType, payId, payPrice or giftCoinPercent throws
     * NumberFormatException. Example: {"payId":"5","payPrice":"600"} gives payId 5 and payPrice
     * 600, with every other field at its default.
     */
    public PayParams(HashMap<String, String> data) {
    	for (Map.Entry<String, String> entry : data.entrySet()) {
    		String key = entry.getKey();
    		String value = entry.getValue();
    		if (key == null || value == null) continue;

    		switch(key) {
    		case "payType": setPayType(Integer.parseInt(value)); break;
    		case "payId": setPayId(Integer.parseInt(value)); break;
    		case "payPrice": setPayPrice(Integer.parseInt(value)); break;
    		case "payCode": setPayCode(value); break;
    		case "payDesc": setPayDesc(value); break;
			case "userdata": setUserdata(value); break;
			case "giftCoinPercent": setGiftCoinPercent(Float.parseFloat(value)); break;
    		}
    	}
    }
    /**
     * Writes every field except context as a string. Floats use Java formatting, so the default
     * discount 1.0f becomes "1.0". A null payCode becomes "null" through String.valueOf, while a
     * null payDesc or userdata is stored as null.
     */
    public static HashMap<String, String> toMap(final PayParams payParams) {
    	return new HashMap<String, String>() {{
    		put("payTimes", String.valueOf(payParams.getPayTimes()));
    		put("payType", String.valueOf(payParams.getPayType()));
    		put("payAttribute", String.valueOf(payParams.getPayAttribute()));
    		put("payId", String.valueOf(payParams.getPayId()));
    		put("payPrice", String.valueOf(payParams.getPayPrice()));
    		put("payCode", String.valueOf(payParams.getPayCode()));
    		put("payDesc", payParams.getPayDesc());

    		put("payResult", String.valueOf(payParams.getPayResult()));
    		put("tradeId", payParams.getTradeId());
    		put("reason", String.valueOf(payParams.getReason()));
			put("reasonCode", payParams.getReasonCode());

			put("giftCoinNum", String.valueOf(payParams.getGiftCoinNum()));
			put("giftCoinPercent", String.valueOf(payParams.getGiftCoinPercent()));
    		put("discount", String.valueOf(payParams.getDiscount()));

    		put("userdata", payParams.getUserdata());
		}};
    }
    /**
     * For NetPayAgent this gives payType 13 and payAttribute 2.
     */
    public void copyFromAgent(BasePayAgent agent) {
    	this.payType = agent.getPayId();
    	this.payAttribute = agent.getPayChannel();
    }
    
	public int getPayTimes() { return payTimes; }
	public void setPayTimes(int payTimes) { this.payTimes = payTimes; }
	
    public int getPayResult()  { return payResult; }
    /**
     * Only -1, -2 and -3 overwrite reason, with messages for a price sold out, payment still
     * initialising and a fee info error. Any other code keeps the current reason, so call
     * setReason after this to replace the message.
     */
    public void setPayResult(int payResult)  {
        this.payResult = payResult;
        if(this.payResult == -1) {
            reason = "此价格的礼包已经卖完！请选择其他礼包！";
        } else if(this.payResult == -2) {
            reason = "支付正在初始化，请稍后再试!";
        } else if (this.payResult == -3) {
        	reason = "计费信息获取错误，请选择其他礼包！";
        }
    }

    public String getTradeId()  { return tradeId; }
    /**
     * tradeId, reason and reasonCode store null as an empty string; the other string setters keep
     * null as given.
     */
    public void setTradeId(String tradeId)  { this.tradeId = (tradeId == null ? "" : tradeId); }
    
    public String getReason()  { return reason; }
    public void setReason(String reason)  { this.reason = (reason == null ? "" : reason); }

    public String getReasonCode()  { return reasonCode; }
    public void setReasonCode(String reasonCode)  { this.reasonCode = (reasonCode == null ? "" : reasonCode); }


    public int getPayType() { return payType; }
	public void setPayType(int payType) { this.payType = payType; }

	public int getPayAttribute() { return payAttribute; }
	
	public Context getContext() { return context; }
	public void setContext(Context context) { this.context = context; }

	public int getPayId() { return payId; }
	public void setPayId(int payId) { this.payId = payId; }

	public int getPayPrice() { return payPrice; }
	public void setPayPrice(int payPrice) { this.payPrice = payPrice; }

	public String getPayCode() { return payCode; }
	public void setPayCode(String payCode) { this.payCode = payCode; }

	public String getPayDesc() { return payDesc; }
	public void setPayDesc(String payDesc) { this.payDesc = payDesc; }

	public int getGiftCoinNum() { return giftCoinNum; }
	public void setGiftCoinNum(int coinNum) { giftCoinNum = coinNum; }

	public float getGiftCoinPercent() { return giftCoinPercent; }
	public void setGiftCoinPercent(float percent) { giftCoinPercent = percent; }

	public float getDiscount() { return discount; }
	public void setDiscount(float discount) { this.discount = discount; }

	public String getUserdata() { return userdata; }
	public void setUserdata(String data) { this.userdata = data; }
}
