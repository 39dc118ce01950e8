package com.obvaria.sbt_integration;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obvaria.sbt_integration.sampleschool";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "sampleschool";
    public static final String GCM_DEFAULT_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final Boolean haveBalance = false;
    public static final Boolean haveIconTrash = true;
    public static final Boolean iconChild = haveBalance;
    public static final Integer idSchool = 11;
    public static final Boolean isAlertPoint = iconChild;
    public static final Boolean isArrivingLate = isAlertPoint;
    public static final Boolean isBookingService = haveIconTrash;
    public static final Boolean isCalendar = isArrivingLate;
    public static final Boolean isChangeRouteAvailable = isBookingService;
    public static final Boolean isContactUsAvailable = isChangeRouteAvailable;
    public static final Boolean isForgotUsername = isContactUsAvailable;
    public static final Boolean isMenuSBT = isForgotUsername;
    public static final Boolean isOneTimePassword = isMenuSBT;
    public static final Boolean isPaymentMethods = isCalendar;
    public static final Boolean isPoweredBy = isPaymentMethods;
    public static final Boolean isRouteAssignmentAvailable = isOneTimePassword;
    public static final Boolean isRouteCancellationAvailable = isRouteAssignmentAvailable;
    public static final Boolean isSignUp = isPoweredBy;
    public static final Boolean isSocialNetworks = isSignUp;
    public static final Boolean isSpinnerRoutes = isSocialNetworks;
    public static final Boolean isVTC = isSpinnerRoutes;
    public static final String about = "";
    public static final String emailSupport = "support@sampleschool.example";
    public static final String measureValue = "mile";
    public static final String socketPosition = "https://socket.tracker.example:4001";
    public static final String subjectEmailSupport = "SchoolBusTracker - Support ";
    public static final String urlBase = "https://sampleschool.tracker.example/api/Api/";
    public static final String urlSocket = "https://socket.tracker.example";
    public static final int VERSION_CODE = 41;
    public static final String VERSION_NAME = "1.2.5";
}
