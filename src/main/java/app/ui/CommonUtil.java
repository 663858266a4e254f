/*
 * Static helpers used across the UI: null-tolerant string checks, lenient number parsing that
 * falls back to zero, decimal and money formatting, URL encoding, and HTML-entity and
 * full/half-width conversion. It also holds validators, date reformatting and device, network and
 * screen queries. Many methods return their input unchanged, an empty value or zero instead of
 * throwing. The static fields model and screenScaledDensity are filled only as a side effect of
 * getPhoneInfo.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalladex.custom.R;

import log.Logger;
import log.MathUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Title:公用的工具类
 */
public class CommonUtil {
	/**
	 * Results of getNetworkType; NETWORK_NULL means no active or available network.
	 */
	public static final String NETWORK_4G = "4G";
	public static final String NETWORK_WIFI = "WIFI";
	public static final String NETWORK_3G = "3G";
	public static final String NETWORK_2G = "2G";
	public static final String NETWORK_NULL = "NULL";
	/**
	 * Matches 6 to 20 ASCII letters or digits when used with Matcher.matches(); the field is not
	 * final.
	 */
	public static String USERNAME_PATTERN = "^[A-Za-z0-9]{6,20}";
	/**
	 * Null until getPhoneInfo stores Build.MODEL here.
	 */
	public static String model;
	
	/**
	 * 字符串为null或者只含空白
	 * 
	 * @param str
	 * @return
	 */
    public static boolean isBlank(String str) {
        // trim strips only characters up to U+0020, so "\t \n" is blank but a run of full-width
        // spaces (U+3000) is not.
        return str == null || str.trim().length() == 0;
    }
    /**
	 * 字符串相等
	 * 
	 * @param str1
	 * @param str2
	 * @return
	 */
    public static boolean isEqual(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
    /**
     * 字符串是否为空
     * 
     * @param str 目标字符串
     * @return 空则true 不空则false
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    } 
    /**
     * 
     *  生成一个部分文字为10dp字号的字符串
     * @param text 标题字符串
     * @param start  从第几个字符开始
     * @param end 到第几个字符结束
     * @return
     */
	public static SpannableString createSizedText(String text, int start,
			int end) {
		// Requires 0 <= start <= end <= text length, or setSpan throws. Null or empty text yields
		// an empty string with no span. The true flag makes 10 a dip size.
		SpannableString spannable = null;
		if (!isEmpty(text)) {
			spannable = new SpannableString(text);
			spannable
					.setSpan(new AbsoluteSizeSpan(10, true), start, end,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			spannable = new SpannableString("");
		}

		return spannable;
	}

    public static int parseInt(String integerString) {
        // Returns 0 for null, non-numeric or out-of-range input, so a real "0" looks like failure.
        // For example, "12a", " 5" and "2147483648" all give 0, because Integer.parseInt neither
        // trims nor accepts values past Integer.MAX_VALUE.
        int value = 0;

        if (integerString != null) {
            try {
                value = Integer.parseInt(integerString);
            } catch (NumberFormatException e) {
                // 不需要从任何状态恢复
            }
        }

        return value;
    }

	/**
	 * 字符串转成Float类型
	 * 
	 * @param floatString
	 *            待转换的字符串
	 * @return
	 */
	public static float parseFloat(String floatString) {
		// Same 0 fallback, though Float.parseFloat trims whitespace and accepts forms such as
		// "NaN" and "1e3".
		float value = 0;

		if (floatString != null) {
			try {
				value = Float.parseFloat(floatString);
			} catch (NumberFormatException e) {
				// 不需要从任何状态恢复
			}
		}
		return value;
	}

    public static String formatFloat(float value) {
        // Locale.US forces '.' as the separator, which floatToString searches for. At least one
        // integer digit and exactly two decimals are kept, e.g. 0.5f becomes "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(value);
    }


    public static long parseLong(String longString) {
        long value = 0;

        if (longString != null) {
            try {
                value = Long.parseLong(longString);
            } catch (NumberFormatException e) {
                // 不需要从任何状态恢复
            }
        }

        return value;
    }
    /**
	 * 去掉小数末尾多余的0和小数点
	 * 
	 * @param trimString
	 * @return
	 */

	public static String trimTrailingZeros(String trimString) {
		// Null or empty gives "0". Trimming runs only when a dot sits after position 0, so "100"
		// and ".50" stay as they are. Otherwise every trailing zero goes, then a bare dot, e.g.
		// "12.500" becomes "12.5" and "3.00" becomes "3".
		String value = null;
		if (isEmpty(trimString)) {
			value = "0";
		} else if (trimString.indexOf(".") > 0) {
			value = trimString.replaceAll("0+?$", "");
			value = value.replaceAll("[.]$", "");
		} else {
			value = trimString;
		}
		return value;
	}


    public static String floatToString(float number) {

        String value = null;
        // Zero, including -0.0f, short-circuits to "0". Other values are fixed to two decimals and
        // trimmed, so 2.5f gives "2.5" and 0.004f becomes "0.00" and then "0".
        if (number == 0) {
            value = "0";
        } else {
            value = formatFloat(number);// 保持两位
            if (value.indexOf(".") > 0) {
                value = value.replaceAll("0+?$", "");
                value = value.replaceAll("[.]$", "");
            }
        }

        return value;
    }

    /**
	 * 字符串是否相同
	 * 
	 * @param str
	 *            目标字符串
	 * @param target
	 *            目标字符串的参照字符串
	 * @return 相同则true，不同则false
	 */
    public static boolean isSameText(String str, String target) {
        return isEqual(str, target);
    }

    /**
	 * 对象是否相等，同为null时也相等
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
    public static boolean objectEquals(Object first, Object second) {
        // The identity test skips equals for the same reference; the null rule matches isEqual.
        return first == second || (first == null ? second == null : first.equals(second));
    }

    /**
	 * 将null转换为""
	 * 
	 * @param target
	 *            目标字符串
	 * @return 如果为null则返回""，否则返回原值
	 */
    public static String nullToEmpty(String target) {
        return target == null ? "" : target;
    }

	/**
	 * 首字母大写<BR>
	 * 
	 * @param target
	 *            目标字符串
	 * @return capitalized目标字符串
	 */
    public static String capitalize(String target) {
        String result = target;
        // Only a first character that is a letter and not upper case changes; "1abc" and "Abc"
        // come back as the same instance.
        if (!isEmpty(target)) {
			char firstChar = target.charAt(0);
			// 检查字符是否已经大写
			if (Character.isLetter(firstChar)
					&& (!Character.isUpperCase(firstChar))) {
                result = new StringBuilder(target.length()).append(
						Character.toUpperCase(firstChar)).append(
						target.substring(1)).toString();
            }
        }
        return result;
    }

	/**
	 * 如果需要的话，编码URL<BR>
	 * 
	 * @param target
	 *            编码目标
	 * @return 编码过的URL
	 */
    public static String urlEncodeIfNeeded(String target) {

        String result = target;

        // Encoding is skipped when the default charset (UTF-8 on Android) gives one byte per char,
        // i.e. for pure ASCII, so "a b&c" stays unchanged. By contrast, "a b中" becomes
        // "a+b%E4%B8%AD".
        if (!isEmpty(target) && (target.getBytes().length != target.length())) {

            try {
                result = URLEncoder.encode(target, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
            }
        }

        return result;
    }

	/**
	 * 如果需要的话编码target，编码失败时返回dest<BR>
	 * 
	 * @param target
	 *            目标值
	 * @param dest
	 *            编码失败时的返回值
	 * @return 编码后的数据
	 */
    public static String urlEncodeInto(String target, String dest) {

        String result = dest;

        // Null, empty or ASCII input is returned as given; dest is returned only when UTF-8
        // encoding throws.
        if (isEmpty(target) || (target.getBytes().length == target.length())) {
            result = target;
        } else {

            try {
                result = URLEncoder.encode(target, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // 忽略异常，返回dest
            }
        }

        return result;
    }

	/**
	 * 返回应用版本号
	 * 
	 * @param context
	 *            上下文
	 * @return 应用版本号
	 */
    public static String getVersionName(Context context) {
        // getPackageInfo returns null on failure, and this line then throws a
        // NullPointerException. The same applies in getVersionCode.
        PackageInfo pi = getPackageInfo(context);
        return pi.versionName;
    }

	/**
	 * 返回应用版本Code<BR>
	 * 
	 * @param context
	 *            上下文
	 * @return 应用版本Code
	 */
    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi.versionCode;
    }

	/**
	 * 获取PackageInfo
	 * 
	 * @param context
	 *            上下文
	 * @return PackageInfo
	 */
    private static PackageInfo getPackageInfo(Context context) {
        // Any exception, including NameNotFoundException, is printed and swallowed, leaving null.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    
	/**
	 * 从链接中提取文字
	 * 
	 * @param anchorText
	 *            链接文字
	 * @return
	 */
    public static String extractAnchorText(String anchorText) {

        String extractedText = anchorText;

        if (isEmpty(anchorText)) {
            extractedText = "";
        } else {
            // Returns the text between an <a ...> tag and </a>, e.g. "see <a href='x'>Go</a>"
            // gives "Go". The leading greedy .* makes the last anchor win. Since '.' skips line
            // breaks, multi-line input does not match and is returned unchanged, like any other
            // non-match.
            Pattern pattern = Pattern.compile(".*<[\\s]*a[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(anchorText);
            if (matcher.matches()) {
                extractedText = matcher.group(1);
            }
        }

        return extractedText;
    }

	/**
	 * 转换&lt;,&gt;,&amp;,&quot;等转有罗号，&符等内容<BR>
	 * 
	 * @param str
	 *            待转换的字符串
	 * @return 转换后的字符串
	 */
    public static String unescapeHtml(String str) {

        String result = str;

        // These patterns contain no regex metacharacters, so they match literally; other entities,
        // such as &#39;, are kept.
        if (!isEmpty(str)) {
            result = result.replaceAll("&lt;", "<");
            result = result.replaceAll("&gt;", ">");
            // The "&amp;" replacement runs after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;"
            // rather than "<".
            result = result.replaceAll("&amp;", "&");
            result = result.replaceAll("&quot;", "\"");
        }

        return result;
    }

	/**
	 * 把字符串中的全角字符转换成半角<br />
	 * 其中全角字符包括:<br />
	 * 数字0~9<br />
	 * 英文52字母<br />
	 * 间隔号、点号、逗号、冒号、分号、问号<br />
	 * 空格 等ASCII字符<br />
	 * 
	 * @param target
	 *            要被转换的字符串
	 * @return 半角形式的字符串
	 */
    public static String toHalfWidth(String target) {

        String result = target;

        if (!isEmpty(target)) {
            char[] ch = target.toCharArray();

            for (int i = 0; i < ch.length; i++) {
                // U+3000 becomes an ASCII space, and U+FF01..U+FF5E shift down by 0xFEE0 to
                // '!'..'~', e.g. 'Ａ' (65313) becomes 'A' (65). Other characters are copied
                // unchanged.
                if (ch[i] == 12288) {
                    ch[i] = 32;
                } else if (ch[i] >= 65281 && ch[i] <= 65374) {
                    ch[i] = (char) (ch[i] - 65248);
                } else {
                    ch[i] = ch[i];
                }
            }

			result = new String(ch);
        }

        return result;
    }

	/**
	 * 把字符串中的半角字符转换成全角<BR>
	 * 其中半角字符包括:<BR>
	 * 数字0~9<BR>
	 * 英文52字母<BR>
	 * 间隔号、点号、逗号、冒号、分号、问号<BR>
	 * 空格 等ASCII字符<BR>
	 * 
	 * @param target
	 *            要被转换的字符串
	 * @return 全角形式的字符串
	 */
    public static String toFullWidth(String target) {

        String result = target;

        if (!isEmpty(target)) {
            char[] ch = target.toCharArray();

            for (int i = 0; i < ch.length; i++) {
                // Inverse of toHalfWidth: space goes to U+3000 and ASCII 33..126 shifts up by
                // 65248. Tabs and non-ASCII characters stay as they are.
                if (ch[i] == 32) {
                    ch[i] = (char) 12288;
                } else if (ch[i] >= 33 && ch[i] <= 126) {
                    ch[i] = (char) (ch[i] + 65248);
                } else {
                    ch[i] = ch[i];
                }
            }

			result = new String(ch);
        }

        return result;
    }

    /**
	 * 验证是否是电话号码
	 * 
	 * @param phoneNumber
	 * @return
	 */
    public static boolean isPhoneNumber(String phoneNumber) {
        boolean result = false;
        if (isEmpty(phoneNumber)) {
            result = false;
        } else {
            // The whole input must be 11 digits starting with 1; the second class lists every
            // digit, so "+86..." or dashed forms fail.
            Pattern pattern = Pattern.compile("[1][1234567890]\\d{9}");
            Matcher matcher = pattern.matcher(phoneNumber);
            result = matcher.matches();
        }
        return result;
    }

	/**
	 * 输出最多两位小数（多余位数截断），整数时不带小数<BR>
	 * 
	 * @param money
	 * @return
	 */
	public static String formatMoney(double money) {
		String result = "";
		// The value is truncated rather than rounded after scaling by 100. For example, 12.345
		// gives "12.34", and 12.0 gives "12". Scaling the decimal text keeps 0.29 from becoming 28.999...
		double value = new java.math.BigDecimal(String.valueOf(money)).movePointRight(2).doubleValue();
		// A remainder of at least one cent selects division by 100.0, e.g. 1250 gives "12.5";
		// otherwise integer division prints "12". The int cast limits magnitudes to about
		// 21,474,836.47.
		if (Math.abs(value % 100) >= 1) {
			result = "" + (int) value / 100.0;
		} else {
			result = "" + (int) value / 100;
		}
		return result;
	}

    /**
	 * dip to px<BR>
	 * 
	 * @param dip
	 * @return
	 */
	public static int dipToPx(Context context, float dip) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density;
		
		Logger.e("phoneinfoutil", "come in  dip = " + dip + "  out  = " + +(int) (dip * density + 0.5f));
		// Adding 0.5f rounds positive results to the nearest pixel, e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Stays 0.0f until getPhoneInfo records the display's scaledDensity.
	 */
	public static float screenScaledDensity = 0.0f;

	/**
	 * 获取手机信息
	 * 
	 * @param activity
	 * @return
	 */
    public static String getPhoneInfo(Activity activity) {
        // Each value is read in its own try block, so a failure leaves "NULL" for that item only.
        // For instance, getDeviceId throws SecurityException without phone-state permission.
        StringBuffer sb = new StringBuffer();

        String brand = "NULL";
        try {
            // 手机制造商
            brand = android.os.Build.BRAND;
        } catch (Exception e) {
            // 忽略异常

        }

        try {
            // 手机型号
            model = android.os.Build.MODEL;
        } catch (Exception e) {
            // 忽略异常

            model = "NULL";
        }


		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "NULL";
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // 忽略异常

        }

        String networkName = "NULL";
        try {
            networkName = tm.getNetworkOperatorName();
        } catch (Exception e) {
            // 忽略异常

        }

        // 系统版本号
        String systemversion = "NULL";
        try {
            systemversion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            // 忽略异常

        }

        // 密度
		int density = 0;
		int densityDpi = 0;
        // 分辨率
        String mobileResolution = "NULL";
        try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			mobileResolution = Integer.toString(width) + "*"
					+ Integer.toString(height);
			// The int cast truncates the density, e.g. 2.75 is reported as 2.
			density = (int) dm.density;
			densityDpi = dm.densityDpi;
			screenScaledDensity = dm.scaledDensity;
		} catch (Exception e) {
			mobileResolution = "NULL";
		}

		sb.append("手机制造商:" + brand + "\n" + "手机型号:" + model + "\n" + "系统版本:" + systemversion + "\n" + "imei:"
				+ imei + "\n" + "网络名称:" + networkName + "\n" + "屏幕像素:"
				+ mobileResolution + "\n" + " 密度   density:" + density + "\n"
				+ " 密度   densityDpi:" + densityDpi + "\n" + " 字体大小:"
				+ screenScaledDensity);

		Logger.e("手机信息", sb.toString());
		return sb.toString();

	}
    
	/**
	 * 文字截取后面...<BR>
	 * 
	 * @param text
	 *            文字
	 * @param num
	 *            位数
	 * @return
	 */
    public static String truncateText(String text, int num) {
        String newText = text;
        try {
            // Longer text becomes its first num chars plus "...", e.g. ("abcdef", 4) gives
            // "abcd...". A negative num makes substring throw, which is caught, so the original is
            // returned.
            if (isNotEmpty(text) && text.length() > num) {
				newText = text.substring(0, num) + "...";
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
        return newText;
    }

	/**
	 * 缩略文字，前4位<BR>
	 * 
	 * @param text
	 * @return
	 */
	public static String shortenText(String text) {
		return truncateText(text, 4);
	}
    
	/**
	 * 获取当前网络状态<BR>
	 * 
	 * NETWORK_2G/NETWORK_3G/NETWORK_4G 移动网络 WIFI wifi NETWORK_NULL 断开链接
	 * 
	 * @param context
	 * @return
	 */
    public static String getNetworkType(Context context) {
        // Stays "" when a connection is neither Wi-Fi nor mobile, such as Ethernet.
        String type = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                // 连接wifi

                type = NETWORK_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络，按子类型区分2g/3g/4g
                int subType = networkInfo.getSubtype();
                // Only GPRS, CDMA and EDGE count as 2G and only LTE as 4G; every other subtype,
                // unknown ones included, reports 3G.
                if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = NETWORK_2G;
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    type = NETWORK_4G;
                } else {
                    type = NETWORK_3G;
                }
            }
        } else {
            // 网络断开连接

            type = NETWORK_NULL;
        }
        return type;
    }

	/**
	 * 格式化出具日期<BR>
	 * 
	 * @param outDate
	 * @return
	 */
    public static String formatDateTime(String outDate) {
        // Seconds are dropped on output, and input that fails to parse is returned unchanged; both
        // formats use the default time zone, so the clock time is not shifted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
			Date date = sdf.parse(outDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			outDate = sdf2.format(date);
		} catch (ParseException e) {
            e.printStackTrace();
        }

        return outDate;
    }
    public static String formatDateMinute(String outDate) {
		// Input needs only minutes. Because parse(String) may ignore trailing text, input with
		// seconds parses too, whereas formatDateTime rejects input without seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
			Date date = sdf.parse(outDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			outDate = sdf2.format(date);
		} catch (ParseException e) {
            e.printStackTrace();
        }

        return outDate;
    }

	/**
	 * 格式化时间<BR>
	 * 
	 * @param outDate
	 * @return HH:mm
	 */
    public static String formatTimeOnly(String outDate) {
        // Same input as formatDateMinute, keeping only HH:mm; unparseable input is returned
        // unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date date = sdf.parse(outDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			outDate = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return outDate;
	}

	/**
	 * 中文显示日期
	 * 
	 * @return 2015年11月19日
	 */
    public static String formatDateChinese(Context mContext, String date) {
        String outDate = date;
		// date must not be null. Three parts become year, month and day. Two parts read as
		// month-day unless the first exceeds 12, e.g. a four-digit year, when they read as
		// year-month. Any other count returns the input.
		String[] temp = date.split("-");
		String yearstr = mContext.getString(R.string.common_year);
		String monthstr = mContext.getString(R.string.common_month);
		String daystr = mContext.getString(R.string.common_day);
        if (temp.length == 3) {
			outDate = MathUtil.toInt(temp[0]) + yearstr + MathUtil.toInt(temp[1])
					+ monthstr + MathUtil.toInt(temp[2]) + daystr;
        } else if (temp.length == 2) {
        	int month = MathUtil.toInt(temp[0]);
        	int day = MathUtil.toInt(temp[1]);
        	if (month>12) {
        		outDate = month+yearstr+day +monthstr;
        	}else {
        		outDate = month+monthstr+day +daystr;
        	}
        	
		}
        return outDate;
    }

	/**
	 * 时间戳转换成字符窜<BR>
	 * 
	 * @param format
	 *            格式
	 * @param timecode
	 *            时间戳
	 * @return
	 */
	public static String formatTimestamp(String format, long timecode) {
        String distime = "";
        try {
			SimpleDateFormat sd = new SimpleDateFormat(format);
            // timecode is in seconds; it is scaled by 1000 because Date takes milliseconds, e.g.
            // 90 becomes 90000.
            long millis = timecode * 1000;
            // timecode得到long的时间戳
            Date d = new Date(millis);
            distime = sd.format(d);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            distime = timecode + "";
        }

        return distime;
    }


	/**
	 * 获取屏幕宽度
	 * 
	 * @param mActivity
	 * @return
	 */
	public static int getScreenWidth(Activity mActivity) {
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
        // Current width in pixels, so it changes with rotation; height is read only for the log.
        int width = wm.getDefaultDisplay().getWidth();// 获取屏幕宽
		int height = wm.getDefaultDisplay().getHeight();// 获取屏幕高

		Logger.e("getScreenWidth", " width =" + width + " height =" + height);
		return width;
	}

	public static int getScreenHeight(Activity mActivity) {
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();// 获取屏幕宽
        int height = wm.getDefaultDisplay().getHeight();// 获取屏幕高

		Logger.e("getScreenWidth", " width =" + width + " height =" + height);
        return height;
    }
}
