/*
 * Turns the app's signing certificates into lowercase hex digests. getAppSignature looks up a
 * package's signatures and hashes the first one with SHA1, MD5 or SHA256 through hashSignature.
 * getDefaultSignatureMd5 takes this app's first signature through its own MD5 routine.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * app签名工具
 */
public class SignatureUtil {
	/**
	 * 签名算法名
	 */
	public static final String ALGORITHM_SHA1 = "SHA1";
	public static final String ALGORITHM_MD5 = "MD5";
	public static final String ALGORITHM_SHA256 = "SHA256";

	/**
	 * 获取App签名(优先取第一个)
	 *
	 * @param algorithm
	 *            签名算法
	 */
	public static String getAppSignature(Context context, String packageName,
			String algorithm) {
		// Returns null when the package is not found or the algorithm is not one of the three
		// names. For an unsupported name the loop runs through every signature without hashing
		// any.
		String signature = null;
		Signature[] sigs = getSignatures(context, packageName);
		if (sigs == null) {
			return signature;
		}
		for (Signature sig : sigs) {
			// 暂时只支持这几种算法
			if (ALGORITHM_SHA1.equals(algorithm)
					|| ALGORITHM_MD5.equals(algorithm)
					|| ALGORITHM_SHA256.equals(algorithm)) {
				// 获得签名,生成String类型
				signature = hashSignature(sig, algorithm);
				// 优先取第一个
				break;
			}
		}
		return signature;
	}

	/**
	 * 获取签名
	 */
	private static Signature[] getSignatures(Context context, String packageName) {
		Signature[] sigs = null;
		try {
			PackageManager pm = context.getPackageManager(); // 获得包管理器
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES); // 获得包签名（存放证书）
			sigs = pi.signatures; // 获取签名组（证书组）
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sigs;
	}

	/**
	 * 使用指定的算法生成签名哈希
	 */
	private static String hashSignature(Signature signature, String algorithm) {
		byte[] sig = signature.toByteArray();
		// Returned unchanged if MessageDigest has no implementation for the algorithm name.
		String digest = "error!";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			if (messageDigest != null) {
				byte[] digestBytes = messageDigest.digest(sig);
				// 转换成字符串形式
				StringBuilder hexString = new StringBuilder();
				for (byte b : digestBytes) {
					// Adding 0x100 forces three hex digits, so substring(1, 3) keeps two with any
					// leading zero. Byte 0x0A gives 0x10A, then "10a", then "0a"; byte -1 masks to
					// 0xFF, giving "1ff" then "ff".
					hexString.append(Integer.toHexString((0x000000FF & b) | 0x100).substring(1, 3));
				}
				digest = hexString.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}

	public static String getDefaultSignatureMd5(Context context){
		// Stays empty if the package lookup fails; only the first signature is hashed.
		String signMd5="";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			signMd5 = md5Hex(packageInfo.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return signMd5;
	}

	private static String md5Hex(byte[] bytes){
		StringBuffer md5 = new StringBuffer();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(bytes);
			byte[] hash = digest.digest();
			for (int i = 0; i < hash.length; i++) {
				// Pads one-digit bytes with a zero, e.g. 0x07 becomes "07", so each byte adds
				// exactly two characters.
				if (Integer.toHexString((0xFF & hash[i]))
						.length() == 1) {
					md5.append("0").append(
                            Integer.toHexString((0xFF & hash[i])));
				} else {
					md5.append(Integer.toHexString((0xFF & hash[i])));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5.toString();
	}
}
