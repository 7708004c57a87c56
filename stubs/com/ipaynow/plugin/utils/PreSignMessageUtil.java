// Stand-in for the ipaynow plug-in's order message builder: joins the set fields as name=value pairs with "&".
package com.ipaynow.plugin.utils;

import java.lang.reflect.Field;

public class PreSignMessageUtil {

    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderTimeOut;
    public String mhtCharset;
    public String payChannelType;
    public String consumerId;
    public String consumerName;
    public String mhtLimitPay;
    public String mhtReserved;

    public String generatePreSignMessage() {
        StringBuilder message = new StringBuilder();
        for (Field field : PreSignMessageUtil.class.getFields()) {
            try {
                Object value = field.get(this);
                if (value != null) {
                    message.append(message.length() > 0 ? "&" : "").append(field.getName()).append('=').append(value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return message.toString();
    }
}
