/*
 * Holds two mutable static URL strings: a privacy policy page and a developer store page.
 */
package monster.cloud.guitarphotoeditor.monsterCloudUtils;

public class UrlConstants {
    public static String privacyUrl="https://sites.google.com/view/exampleprivacypolicy/home";
    public static String developerUrl="https://play.google.com/store/apps/developer?id=Example+Developer";
}
