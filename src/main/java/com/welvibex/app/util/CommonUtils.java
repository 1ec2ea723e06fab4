/*
 * Provides static helpers for null-tolerant equality, upper-case MD5 hex digests and their
 * comparison, and recursive deletion of files and folders. validateMD5 is built on isSame and
 * generateMD5.
 */
package com.welvibex.app.util;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 通用工具类，提供一些基础而且常用的方法
 */
public class CommonUtils {

	/**
	 * 不允许实例化
	 */
	private CommonUtils() {
	}

	/**
	 * 判断两个对象是否相同
	 * @param left 用于比较的左参数对象
	 * @param right 用于比较的右参数对象
	 * @return 如果两者相等或均为null，则返回true
	 */
	public static boolean isSame(final Object left, final Object right) {
		// e.g. (null, null) gives true, (null, "x") gives false, and otherwise left.equals(right)
		// decides.
		return(left != null ? left.equals(right) : right == null);
	}

	/**
	 * 校验MD5密文
	 * @param md5 需要对比的密文
	 * @param string 需要生成MD5密文的明文
	 * @return 当且仅当密文相同时返回true，不区分大小写
	 */
	public static boolean validateMD5(String md5, String string) {
		// When string is null, generateMD5 returns null, so the result is true only if md5 is also
		// null.
		return isSame(md5 != null ? md5.toUpperCase(Locale.US) : null, generateMD5(string));
	}

	/**
	 * 生成MD5密文
	 * @param string 需要生成MD5密文的明文
	 * @return 返回明文的MD5密文
	 */
	public static String generateMD5(String string) {
		if(string != null) {
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");
			}
			catch(NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			}
			// String.getBytes uses the platform default charset, so the digest of non-ASCII text
			// depends on that charset.
			byte[] bytes = string.getBytes();
			byte[] digest = md5.digest(bytes);

			StringBuilder builder = new StringBuilder();
			for(byte item : digest) {
				// Masking maps the signed byte to 0 to 255, e.g. -1 becomes 255 and then "ff".
				// Values below 0x10 get a leading '0', e.g. 10 becomes "0a", so the 16-byte digest
				// always yields 32 hex characters.
				int i = item & 0xff;
				if(i < 0x10) {
					builder.append('0');
				}
				builder.append(Integer.toHexString(i));
			}
			string = builder.toString();
			return string.toUpperCase(Locale.US);
		}

		return null;
	}

	/**
	 * 删除指定的文件，当文件是文件夹时会递归删除该文件夹下的子文件
	 * @param file 文件对象
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(File file) {
		// A null or missing file counts as already deleted.
		if(file == null || !file.exists()) {
			return true;
		}

		return innerDeleteFile(file);
	}

	/**
	 * 递归删除文件
	 */
	private static boolean innerDeleteFile(File file) {
		boolean result = true;
		if(file.isFile()) {
			result = file.delete();
		}
		else {
			File[] childFiles = file.listFiles();
			// listFiles returns null when the path cannot be listed; nothing is deleted and false
			// is returned.
			if(childFiles == null) {
				return false;
			}
			for(File childFile : childFiles) {
				// Using &= keeps going after a failure, so every remaining child is still tried.
				// The folder itself is deleted last, once its contents are gone.
				result &= innerDeleteFile(childFile);
			}
			result &= file.delete();
		}

		return result;
	}

}
