/*
 * Shared configuration held as public static fields: app-wide lists, paging and download limits,
 * layout sizes, and the string keys used for preferences and intent or bundle extras. None of the
 * fields is final, so any code can reassign them at runtime, and every later read sees the new
 * value. The two lists are raw ArrayLists shared by the whole process with no synchronisation of
 * their own.
 */
package ir.pridarex.util;

import java.util.ArrayList;

public class Constants {
    /**
     * Both lists start empty. As raw types they accept elements of any type, so readers must cast
     * what they take out.
     */
    public static ArrayList installedPackages = new ArrayList();

    public static ArrayList userPackages = new ArrayList();

    public static int defaultPageSize = 20;
    public static int maxRetryCount = 8;
    public static int maxParallelDownloads = 3;
    /**
     * The product 60 * 60 * 24 * 1000 is evaluated in int arithmetic as 86,400,000 and then
     * widened to long. It fits in int, so no overflow occurs.
     */
    public static long oneDayMillis = 60 * 60 * 24 * 1000;

    /**
     * The text sizes below are plain numbers, and the unit they are applied in is decided by the
     * code that reads them.
     */
    public static int smallTextSize = 18;

    public static int titleTextSize = 21;
    public static int bodyTextSize = 18;
    public static int captionTextSize = 12;
    public static int subtitleTextSize = 15;
    public static int tinyTextSize = 11;
    public static int labelTextSize = 13;
    public static int buttonTextSize = 16;
    public static int dialogTextSize = 16;
    public static int largeTextSize = 20;
    public static int hintTextSize = 16;
    public static int headerTextSize = 20;
    public static int menuTextSize = 19;
    public static int mediumTextSize = 16;
    public static int cardTextSize = 18;
    public static int badgeTextSize = 12;
    public static int iconTextSize = 10;
    public static int appNameTextSize = 16;
    public static int unitTextSize = 12;
    public static int valueTextSize = 14;
    public static int tabTextSize = 13;
    public static int rateTextSize = 17;
    public static int gridTextSize = 15;
    public static int developerTextSize = 14;
    public static int commentCountTextSize = 12;
    public static int dialogLabelTextSize = 16;

    public static int topMarginLarge = 30;

    /**
     * topMarginMedium and messageTextSize both hold 15 but are separate fields, so changing one
     * leaves the other as it is. The same holds for the other equal pairs below.
     */
    public static int topMarginMedium = 15;

    public static int messageTextSize = 15;

    public static int commentHeaderTextSize = 12;

    public static int reportTextSize = 12;

    /**
     * Each percent group rises by 10 across its four sizes, for example mid 65, 75, 85, 95. The
     * high group goes past 100, reaching 110.
     */
    public static int midPercentSmall = 65;

    public static int midPercentMedium = 75;
    public static int midPercentLarge = 85;
    public static int midPercentXLarge = 95;
    public static int lowPercentSmall = 35;
    public static int lowPercentMedium = 45;
    public static int lowPercentLarge = 55;
    public static int lowPercentXLarge = 65;
    public static int highPercentSmall = 80;
    public static int highPercentMedium = 90;
    public static int highPercentLarge = 100;
    public static int highPercentXLarge = 110;

    /**
     * These size series step evenly: gaps by 5, heights by 30, button heights by 10 and dialog
     * widths by 15.
     */
    public static int gapSmall = 20;
    public static int gapMedium = 25;
    public static int gapLarge = 30;
    public static int gapXLarge = 35;
    public static int heightShort = 240;
    public static int heightMedium = 270;
    public static int heightTall = 300;
    public static int heightTaller = 330;
    public static int buttonHeightSmall = 60;
    public static int buttonHeightMedium = 70;
    public static int buttonHeightLarge = 80;
    public static int buttonHeightXL = 90;
    public static int dialogWidthSmall = 80;
    public static int dialogWidthMedium = 95;
    public static int dialogWidthLarge = 110;
    public static int dialogWidthXL = 125;

    /**
     * Icon sizes rise by 15, from 70 to 115, and thumbSizeSmall below repeats the 70 as a separate
     * field.
     */
    public static int iconSizeSmall = 70;
    public static int iconSizeMedium = 85;
    public static int iconSizeLarge = 100;
    public static int iconSizeXL = 115;

    public static int thumbSizeSmall = 70;
    public static int bannerHeight = 380;
    public static int posterHeight = 250;
    public static int coverHeight = 450;

    public static int cellWidth = 95;
    public static int cellWidthWide = 155;

    public static int insetSmall = 16;
    public static int insetNone = 0;
    public static int columnWidth = 140;
    public static int columnWidthWide = 200;
    public static int paddingSmall = 16;
    public static int paddingNone = 0;
    public static int imageWidth = 205;
    public static int imageWidthAlt = 205;
    public static int imageHeight = 95;
    public static int offsetNone = 0;
    public static int offsetNoneAlt = 0;
    public static int panelHeight = 295;
    public static int panelWidth = 135;
    public static int extraNone = 0;
    public static int extraNoneAlt = 0;

    // SharedPreferences keys
    public static String downloadKey = "Download";
    /**
     * Preference keys are case-sensitive strings, so changing one makes values stored under the
     * old key unreadable through the new one.
     */
    public static String shortcutKey = "Shortcut";
    public static String versionKey = "version";
    public static String addDownloadCounterKey = "addGigDownloadCounter";
    public static String timeStampKey = "timeStamp";
    public static String adminNotificationIdKey = "adminNotificationId";

    public static int thumbWidth = 200;
    public static int thumbHeight = 200;
    public static int thumbHeightSmall = 120;

    // Short codes
    public static String codeOne = "1";
    public static String codeTwo = "2";
    public static String codeThree = "3";
    public static String codeFour = "4";
    /**
     * codeOneAlt and codeTwoAlt repeat the strings of codeOne and codeTwo, so comparing values
     * cannot tell which field a string came from.
     */
    public static String codeOneAlt = "1";
    public static String codeTwoAlt = "2";
    public static long noIdLong = -1;
    public static long noIdAltLong = -2;

    // Bundle keys
    public static String titleKey = "title";
    /**
     * An extra written under one of these keys is found only by a reader using the identical
     * string. Sender and receiver should both use the field rather than a retyped literal.
     */
    public static String messageKey = "message";
    public static String appIdKey = "appId";
    public static String appTitleKey = "appTitle";
    public static String showCommentDialogKey = "showCommentDialog";
    public static String searchTextKey = "searchText";
    public static String urlKey = "url";
    public static String catIdKey = "catId";
    public static String catTitleKey = "catTitle";
    public static String tabTypeIdKey = "tabTypeId";
    public static String pageTitleKey = "pageTitle";
    public static String imageIndexKey = "imageIndex";
    public static String imageUrlKey = "imageUrl";
    public static String imageCountKey = "imageCount";
    public static String developerIdKey = "developerID";
    public static String developerNameKey = "developerName";
    public static String videoUrlKey = "videoUrl";
    public static String sourceOfRequestKey = "sourceOfRequest";
    public static String downloadIdKey = "downloadID";
    public static String valueKey = "value";
    public static String speedKey = "speed";
    public static String userIdKey = "userID";
    public static String downloadStatusKey = "downloadStatus";
    public static String pathKey = "path";
    public static String resultKey = "result";
    public static String buyCreditUrlKey = "buyCreaditUrl";
    public static String packageNameKey = "packageName";
    public static String appUrlKey = "appUrl";

    public static int defaultImageWidth = 250;
}
