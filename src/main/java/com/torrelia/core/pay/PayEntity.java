/*
 * Bean for the four order fields that PayService quotes into the Alipay order string. total_fee is
 * kept as text and passed through unchanged, so its format must already be what the payment side
 * expects.
 */
package com.torrelia.core.pay;

/**
 * 支付宝订单：商品名、描述、金额、订单号
 */
public class PayEntity {
	private String subject;
	private String body;
	private String total_fee;
	private String out_trade_no;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
