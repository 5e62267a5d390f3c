/*
 * Keeps the resultStatus entry of an Alipay PayTask result map for getResultStatus.
 */
package com.obneno.kaoba.util.alipay;

import java.util.Map;

/**
 * 支付宝 PayTask 返回的结果
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves the status null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }

}
