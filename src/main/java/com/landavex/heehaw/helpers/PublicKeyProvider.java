/*
 * Builds the base64-encoded public key that PurchaseManager passes to BillingHelper by joining a
 * fixed prefix, three string parts and a fixed suffix, in that order. The pieces must stay
 * unchanged and in this order, since any altered character changes the key.
 */
package com.landavex.heehaw.helpers;

public class PublicKeyProvider 
{
	public static final String getPublicKey()
	{
		String publicKey = "MIIBIjANBgkqh" + getPublicKeyPart1() + getPublicKeyPart2() + getPublicKeyPart3() + "JypRTQIDAQAB";
		return publicKey;
	}
	
	private static String getPublicKeyPart1()
	{
		String publicKey = "kiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtOcWs7fxlO2fy1SZpifcwsvwbARJVz37KrxmxWX/a5g/1//QZEJ/MApEEl08HWqLSsgSeTzhUBikK5iNElAaiZLFh3W0JnAJbPeckra8dpma33tP+stBAZPcSEyc01pZpkGJ+";
		
		return publicKey;
	}
	
	private static String getPublicKeyPart2()
	{
		String publicKey = "Yc1d4P12sJzTAAKHcv9XJl4ZFTDUZyA5oP4cSet+RDP80RA+bHmfPTtC4Cp4zvCltqMeRLFh9Z6cuYcJDVNda02UHnpDLQx0vZztYjR6vYeEwKXKaTmIio4U7xx3Fwf8UOlg1wZh8zcRA3Y2fC/hY6SrQK/";
		
		return publicKey;
	}
	
	private static String getPublicKeyPart3()
	{
		String publicKey = "GKIaXVUJiDVEsPBQTbDOYWYcUWzrmt7Fs8M37EjkXA/JesQB";
		
		return publicKey;
	}
}
