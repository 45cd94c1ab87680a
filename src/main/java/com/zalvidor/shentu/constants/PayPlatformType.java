/*
 * Payment channels, each carrying a fixed integer code that equals(int) compares with a raw value.
 */
package com.zalvidor.shentu.constants;

public enum PayPlatformType
{
	WECHAT(1), ALIPAY(2), WECHAT_MINI(3);

	private int value = 0;

	private PayPlatformType(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
	public boolean equals(int v) {
		return this.value == v;
	}
}
