package com.obvaria.sbt_integration;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obvaria.sbt_integration.sampleschool";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "sampleschool";
    public static final String GCM_DEFAULT_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final Boolean haveBalance = false;
    public static final Boolean haveIconTrash = true;
    public static final Boolean iconChild = false;
    public static final Integer idSchool = 11;
    public static final Boolean isAlertPoint = false;
    public static final Boolean isArrivingLate = false;
    public static final Boolean isBookingService = true;
    public static final Boolean isCalendar = false;
    public static final Boolean isChangeRouteAvailable = true;
    public static final Boolean isContactUsAvailable = true;
    public static final Boolean isForgotUsername = true;
    public static final Boolean isMenuSBT = true;
    public static final Boolean isOneTimePassword = true;
    public static final Boolean isPaymentMethods = false;
    public static final Boolean isPoweredBy = false;
    public static final Boolean isRouteAssignmentAvailable = true;
    public static final Boolean isRouteCancellationAvailable = true;
    public static final Boolean isSignUp = false;
    public static final Boolean isSocialNetworks = false;
    public static final Boolean isSpinnerRoutes = false;
    public static final Boolean isVTC = false;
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
