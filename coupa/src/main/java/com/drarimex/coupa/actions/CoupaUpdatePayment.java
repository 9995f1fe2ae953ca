/*
 * PUTs payment details for one invoice. The URL is the properties url with args[1] appended, and
 * args[2] to args[6] fill the body.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.utils.PropertiesUtils;

import java.util.Properties;

import org.springframework.stereotype.Component;

@Component
public class CoupaUpdatePayment extends AbstractCoupaUpdate {

	@Override
	String getUrl(String[] args) {
		String propPath = args[0];
		String invoiceId = args[1];
		Properties props = PropertiesUtils.getPropertiesByPath(propPath);
		return props.get("url") + invoiceId;
	}

	@Override
	JSONObject getJsonObject(String[] args) {
		//set up json body
		//param: checkNumber, amountPaid, paymentNotes, paymentDate, paid
		String checkNumber = args[2];
		String amountPaid = args[3];
		String paymentNotes = args[4];
		String paymentDate = args[5];
		String paid = args[6];

		JSONObject json = new JSONObject();
		// Check number, amount, notes and date go under payments.payment, each kept as the string
		// received.
		json.put("payments", new JSONObject(){{put("payment", new JSONObject(){{
			put("check-number", checkNumber);
			put("amount-paid", amountPaid);
			put("notes", paymentNotes);
			put("payment-date", paymentDate);
		}});}});
		// Paid, payment date and notes are also set at the top level, so date and notes appear
		// twice in the body.
		json.put("paid", paid);
		json.put("payment-date", paymentDate);
		json.put("payment-notes", paymentNotes);

		return json;
	}
}
