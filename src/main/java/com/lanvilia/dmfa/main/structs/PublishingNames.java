/*
 * Upper-case text tags for publishing names, one public static String per name. All but one value
 * are the field name in upper case. The fields aren't final, so any code can reassign them at
 * runtime.
 */
package com.lanvilia.dmfa.main.structs;

/**
 * <pre>
 * to identify android publishing program
 * </pre>
 */
public class PublishingNames 
{
	/**
	 * dmfa stands apart from the 35 names below. Each of those 35 has a matching entry in
	 * PublishingTypes.
	 */
	public static String dmfa = "DMFA";
	
	public static String wetwap = "WETWAP";
	public static String sexowap = "SEXOWAP";
	public static String yukwap = "YUKWAP";
	public static String mexicowap = "MEXICOWAP";
	public static String menwap = "MENWAP";
	public static String vietlua = "VIETLUA";
	public static String shihelo = "SHIHELO";
	public static String redwap = "REDWAP";
	public static String kenyawap = "KENYAWAP";
	public static String hpwap = "HPWAP";
	public static String gamawap = "GAMAWAP";
	public static String gadgetwap = "GADGETWAP";
	/**
	 * This is the one value that is not its field name in upper case: candy maps to "CB".
	 */
	public static String candy = "CB";
	public static String bedawap = "BEDAWAP";
	public static String cipcup = "CIPCUP";
	public static String cocawap = "COCAWAP";
	public static String gratisindo = "GRATISINDO";
	public static String rajwap = "RAJWAP";
	public static String potopon = "POTOPON";
	public static String sikwap = "SIKWAP";
	public static String joswap = "JOSWAP";
	public static String wapafull = "WAPAFULL";
	public static String tadepe = "TADEPE";
	public static String ganawap = "GANAWAP";
	public static String wapcorn = "WAPCORN";
	public static String gapwap = "GAPWAP";
	public static String zonkewap = "ZONKEWAP";
	public static String wapislami = "WAPISLAMI";
	public static String ketosex = "KETOSEX";
	public static String ketomob = "KETOMOB";
	public static String wapkid = "WAPKID";
	public static String zamob = "ZAMOB";
	public static String wapin = "WAPIN";
	public static String wapdam = "WAPDAM";
	public static String waptrick = "WAPTRICK";
}
