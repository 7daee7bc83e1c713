package com.nordenia.leaplibrary;

public final class R {
	public static final class style {
	       public static final int AppBaseTheme=0x7f0c0000;
	       public static final int AppTheme=0x7f0c0006;
	   }
	
	public static final class string{
		public static final int app_name = 0x7f070132;
		public static final int server_url = 0x7f070133;
		public static final int lib_name = 0x7f0702bc;
		public static final int hello = 0x7f07048b;
		public static final int LFDK_ERROR__ACCOUNT_CODE_NOT_VALID_SEARCH=0x7f070060;
		public static final int LFDK_ERROR__AGENT_NAME_DUPLICATED=0x7f07006b;
		public static final int LFDK_ERROR__ALTERNATIVE_EMAIL_NOT_VALID=0x7f07006f;
		public static final int LFDK_ERROR__DEPARTMENT_FORMAT_NOT_VALID=0x7f070091;
		public static final int LFDK_ERROR__EMAIL_REQUIRED=0x7f07009f;
		public static final int LFDK_ERROR__EMIAL_FORMAT_NOT_VALID_SEARCH=0x7f0700a0;
		public static final int LFDK_ERROR__NAME_FORMAT_NOT_VALID_SEARCH=0x7f0700e6;
		public static final int LFDK_ERROR__PAGELENGTH_GREATHER_0=0x7f0700f4;
		public static final int LFDK_ERROR__PAGESTART_GREATHER_EQUAL_0=0x7f0700f5;
		public static final int LFDK_ERROR__SEARCHACCOUNTLINKEDDIRECTORY_ONGOING_REQUEST=0x7f07010f;
		public static final int LFDK_ERROR__SEARCHOPENDIRECTORY_ONGOING_REQUEST=0x7f070110;
		public static final int LFDK_ERROR__EMAIL_IN_USE = 0x7f07009e;
		public static final int LFDK_ERROR__GETOPENENTRY_ONGOING_REQUEST = 0x7f0700b2;
		public static final int LFDK_ERROR__APPLICATIONCODE_REQUIRED = 0x7f070071;
		public static final int LFDK_ERROR__SECRET_ANSWER = 0x7f070111;
		public static final int LFDK_ERROR__ITEM_CREATION_REQUIRED = 0x7f0700c3;
		public static final int LFDK_ERROR__APPLICATION_NAME_DUPLICATED = 0x7f070075;
		public static final int LFDK_ERROR__WRONG_ANSWER = 0x7f07012a;
		public static final int LFDK_ERROR__FILE_CONTENT_IS_TOO_BIG = 0x7f0700ac;
		public static final int LFDK_ERROR__FEED_NOT_FOUND = 0x7f0700aa;
		public static final int LFDK_ERROR__PASSWORD_NOT_ACKNOWLEDGE = 0x7f0700f7;
		public static final int LFDK_ERROR__INVALID_ACCOUNT_CODE = 0x7f0700b9;
		public static final int LFDK_ERROR__DEALERID_IS_REQUIRED = 0x7f07008e;
		public static final int LFDK_ERROR__DEALER_NAME_NOT_BE_NULL = 0x7f070090;
		public static final int LFDK_ERROR__EXTENSION_NOT_NULL = 0x7f0700a2;
		public static final int LFDK_ERROR__APPLICATIONVERSIONLC_VALUE_MISSING_IN_CONFIG_FILE = 0x7f070073;
		public static final int LFDK_ERROR__INVALID_PIN_MASK = 0x7f0700be;
		public static final int LFDK_ERROR__DESACTTIVATEACCOUNT_ONGOING_REQUEST = 0x7f070092;
		public static final int LFDK_ERROR__INVALID_ORDER_STATEMENT = 0x7f0700bd;
		public static final int LFDK_ERROR__INVALID_DEPARTMENT = 0x7f0700bb;
		public static final int LFDK_ERROR__CHECKVERSION_ONGOING_REQUEST = 0x7f07007f;
		public static final int LFDK_ERROR__CURRENTACCOUNT_IS_NOT_ACTIVATED = 0x7f07008a;
		public static final int LFDK_ERROR__DOCUMNETID_IS_REQUIRED = 0x7f07009a;
		public static final int LFDK_ERROR__AGENT_NAME_NOT_NULL = 0x7f07006c;
		public static final int LFDK_ERROR__CHANGEPIN_ONGOING_REQUEST = 0x7f07007e;
		public static final int LFDK_ERROR__CONTENT_NOT_DOWNLOAD_UNTIL_HAVE_WIFI_CONNECTION = 0x7f070083;
		public static final int LFDK_ERROR__ACCOUNT_RESOURCE_NOT_FOUND = 0x7f070063;
		public static final int LFDK_ERROR__AGENT_PASSWORD_NOT_MATCH = 0x7f07006e;
		public static final int LFDK_ERROR__APPLICATION_NOT_FOUND = 0x7f070078;
		public static final int LFDK_ERROR__SUBSCRIBETOFEED_ONGOING_REQUEST = 0x7f070120;
		public static final int LFDK_ERROR__NOT_ENDPOINT_FOR_COUNTRY = 0x7f0700ed;
		public static final int LFDK_ERROR__APLLICATION_NOT_REGISTER = 0x7f070070;
		public static final int LFDK_ERROR__UNKWNOW_ERROR = 0x7f070124;
		public static final int LFDK_ERROR__IEP_EXCEPTION = 0x7f0700b6;
		public static final int LFDK_ERROR__SETCURRENTACCOUNT_ONGOING_REQUEST = 0x7f070117;
		public static final int LFDK_ERROR__LAST_NAME_REQUIRED = 0x7f0700ce;
		public static final int LFDK_ERROR__POISON_PILL = 0x7f0700fc;
		public static final int LFDK_ERROR__TOKEN_CODE_REQUIRED = 0x7f070122;
		public static final int LFDK_ERROR__APPLICATION_REQUIRED = 0x7f070079;
		public static final int LFDK_ERROR__CONFIRMPIN_IS_NOT_CORRECT = 0x7f070081;
		public static final int LFDK_ERROR__PASSWORDS_NOT_MATCH = 0x7f0700f6;
		public static final int LFDK_ERROR__AUTHENTICATION_CREDENTIALS_NOT_VALID = 0x7f07007a;
		public static final int LFDK_ERROR__CANNOT_CURRENT_ACCOUNT_POISONPILL_EXECUTED = 0x7f07007c;
		public static final int LFDK_ERROR__CURRECTACCOUNT_REQUIRED = 0x7f070088;
		public static final int LFDK_ERROR__FEEDS_NOT_SYNCHRONIZE_UNTIL_WIFI_CONNECTION = 0x7f0700a4;
		public static final int LFDK_ERROR__IEP_NOT_FOUND = 0x7f0700b7;
		public static final int LFDK_ERROR__INVALID_COLUMN_NAME_ORDER = 0x7f0700ba;
		public static final int LFDK_ERROR__DOCUMENT_NOT_EXIST = 0x7f070098;
		public static final int LFDK_ERROR__ACTIVATION_KEY_NOT_VALID = 0x7f07006a;
		public static final int LFDK_ERROR__NOT_TERMS_FOR_LANGUAGE = 0x7f0700ef;
		public static final int LFDK_ERROR__SIBSCRIBER_EMAIL_NOT_CONFIRMED = 0x7f070119;
		public static final int LFDK_ERROR__MESSAGE_TYPE_ALREADY = 0x7f0700de;
		public static final int LFDK_ERROR__NOT_INTERNET_CONNECTION = 0x7f0700ee;
		public static final int LFDK_ERROR__FEED_IS_NOT_MANAGED = 0x7f0700a6;
		public static final int LFDK_ERROR__ITS_NOT_FLOAT_TYPE = 0x7f0700c6;
		public static final int LFDK_ERROR__KEYNAME_NOT_EXIST = 0x7f0700c9;
		public static final int LFDK_ERROR__ACCOUNT_CODE_NOT_CORRECT = 0x7f07005e;
		public static final int LFDK_ERROR__NO_INTERNET_CONNECTION = 0x7f0700f1;
		public static final int LFDK_ERROR__AGENT_NOT_FOUND = 0x7f07006d;
		public static final int LFDK_ERROR__MESSAGE_NOT_ADDRESSED_CALLER = 0x7f0700db;
		public static final int LFDK_ERROR__ACTIVATEACCOUNT_ONGOING_REQUEST = 0x7f070066;
		public static final int LFDK_ERROR__MODEL_NOT_NULL = 0x7f0700e4;
		public static final int LFDK_ERROR__EMAIL_INVALID = 0x7f07009d;
		public static final int LFDK_ERROR__OPERATION_NOT_ALLOWED = 0x7f0700f3;
		public static final int LFDK_ERROR__APPLICATIONCODE_VALUE_MISSING_IN_CONFIG_FILE = 0x7f070072;
		public static final int LFDK_ERROR__INVALID_EMAIL = 0x7f0700bc;
		public static final int LFDK_ERROR__EAMIL_REQUIRED = 0x7f07009b;
		public static final int LFDK_ERROR__ACTIVATION_CODE_REQUIRED = 0x7f070069;
		public static final int LFDK_ERROR__FEEDID_REQUIRED = 0x7f0700a3;
		public static final int LFDK_ERROR__NOT_CONNECT_SERVER = 0x7f0700ec;
		public static final int LFDK_ERROR__DATABASE_ERROR = 0x7f07008d;
		public static final int LFDK_ERROR__SUBSCRIBER_MESSAGE_NOT_NULL = 0x7f07011d;
		public static final int LFDK_ERROR__LEAPMOBILELIBRARY_UNINITIALIZED = 0x7f0700d0;
		public static final int LFDK_ERROR__VALUE_REQUIRED = 0x7f070129;
		public static final int LFDK_ERROR__GUID_FORMAT_NOT_CORRECT = 0x7f0700b4;
		public static final int LFDK_ERROR__ACTION_MOMENT_REQUIRED = 0x7f070065;
		public static final int LFDK_ERROR__INAVALID_NAME = 0x7f0700b8;
		public static final int LFDK_ERROR__FEED_IS_NOT_DOCUMENT = 0x7f0700a5;
		public static final int LFDK_ERROR__SIGNUP_NOT_COMPLETED = 0x7f07011a;
		public static final int LFDK_ERROR__INVALID_SORT_OPTION_ORDER = 0x7f0700bf;
		public static final int LFDK_ERROR__ITS_NOT_DATE_TYPE = 0x7f0700c4;
		public static final int LFDK_ERROR__KEY_REQUIRED = 0x7f0700cb;
		public static final int LFDK_ERROR__SUBSCRIBER_NOT_FOUND = 0x7f07011f;
		public static final int LFDK_ERROR__MESSAGEID_NOT_CORRECT = 0x7f0700d5;
		public static final int LFDK_ERROR__DEVICE_PASSWORD_REQUIRED = 0x7f070095;
		public static final int LFDK_ERROR__ITS_NOT_INT_TYPE = 0x7f0700c7;
		public static final int LFDK_ERROR__TYPE_REQUIRED = 0x7f070123;
		public static final int LFDK_ERROR__ACCOUNT_NOT_EXIST = 0x7f070062;
		public static final int LFDK_ERROR__ITS_NOT_SUSBSCRIBE_THIS_TYPE_FEED = 0x7f0700c8;
		public static final int LFDK_ERROR__ROUNTING_RULE_NOT_FOUND = 0x7f07010e;
		public static final int LFDK_ERROR__APPLICATION_CODE_REQUIRED = 0x7f070074;
		public static final int LFDK_ERROR__ACTIVATION_CODE_NOT_VALID = 0x7f070068;
		public static final int LFDK_ERROR__FIRST_NAME_REQUIRED = 0x7f0700ae;
		public static final int LFDK_ERROR__ITS_NOT_DOUBLE_TYPE = 0x7f0700c5;
		public static final int LFDK_ERROR__FEED_NOT_EXIST_OR_NOT_AVAILABLE = 0x7f0700a9;
		public static final int LFDK_ERROR__LOGIN_ONGOING_REQUEST = 0x7f0700d4;
		public static final int LFDK_ERROR__NO_LOCAL_PROFILE = 0x7f0700f2;
		public static final int LFDK_ERROR__PIN_AND_CONFIRM_NOT_THE_SAME = 0x7f0700f8;
		public static final int LFDK_ERROR__CANNOT_LOGIN_POISONPILL_EXECUTED = 0x7f07007d;
		public static final int LFDK_ERROR__ACCOUNTCODE_IN_USE = 0x7f07005a;
		public static final int LFDK_ERROR__MFBS_DEFINED = 0x7f0700e1;
		public static final int LFDK_ERROR__COULD_NOT_CONNECT_SERVER = 0x7f070087;
		public static final int LFDK_ERROR__MESSAGE_SCHEMA_NOT_FOUND = 0x7f0700dd;
		public static final int LFDK_ERROR__PUSH_TOKEN_NOT_EXIST = 0x7f0700ff;
		public static final int LFDK_ERROR__NEWPIN_NOT_CORRECT = 0x7f0700e7;
		public static final int LFDK_ERROR__REPORT_ACTION_NOT_EMPTY = 0x7f070105;
		public static final int LFDK_ERROR__TAKE_VALUE_MUST_GRATER = 0x7f070121;
		public static final int LFDK_ERROR__DEVICE_REQUIRED = 0x7f070096;
		public static final int LFDK_ERROR__SIGNUP_ONGOING_REQUEST = 0x7f07011b;
		public static final int LFDK_ERROR__ACCOUNT_CODE_NOT_EXIST = 0x7f07005f;
		public static final int LFDK_ERROR__MESSAGE_NOT_FOUND = 0x7f0700dc;
		public static final int LFDK_ERROR__ACCOUNTCODE_FORMAT_NOT_CORRECT = 0x7f070059;
		public static final int LFDK_ERROR__PROFILE_EMAIL_CANNOT_UPDATE = 0x7f0700fe;
		public static final int LFDK_ERROR__FEED_IS_NOT_TABLE = 0x7f0700a7;
		public static final int LFDK_ERROR__CURRENTACCOUNT_NOT_ACTIVATED = 0x7f07008b;
		public static final int LFDK_ERROR__RECOVERPASSWORD_ONGOING_REQUEST = 0x7f070101;
		public static final int LFDK_ERROR__LAST_SYNCHED_REQUIRED = 0x7f0700cf;
		public static final int LFDK_ERROR__VALIDATEACTIVATIONCODE_ONGOING_REQUEST = 0x7f070128;
		public static final int LFDK_ERROR__EMAIL_FORMAT_NOT_CORRECT = 0x7f07009c;
		public static final int LFDK_ERROR__ISEMAILINUSE_ONGOING_REQUEST = 0x7f0700c1;
		public static final int LFDK_ERROR__CANCELSUBSCRIPTION_ONGOING_REQUEST = 0x7f07007b;
		public static final int LFDK_ERROR__SETTING_NOT_NULL = 0x7f070118;
		public static final int LFDK_ERROR__COLUMNS_NOT_EXIST = 0x7f070080;
		public static final int LFDK_ERROR__RESETPASSWORD_ONGOING_REQUEST = 0x7f070108;
		public static final int LFDK_ERROR__FIRSTNAME_FORMAT_NOT_CORRECT = 0x7f0700ad;
		public static final int LFDK_ERROR__REPORT_NOT_NULL = 0x7f070106;
		public static final int LFDK_ERROR__FEED_SUBSCRIPTION_EXISTS = 0x7f0700ab;
		public static final int LFDK_ERROR__GETMESSAGESTOUSER_ONGOIN_REQUEST = 0x7f0700b1;
		public static final int LFDK_ERROR__CONFIRMPIN_IS_REQUIRED = 0x7f070082;
		public static final int LFDK_ERROR__CORPORATIONID_FORMAT_NOT_CORRECT = 0x7f070085;
		public static final int LFDK_ERROR__FEED_NOT_AVAILABLE = 0x7f0700a8;
		public static final int LFDK_ERROR__NEW_SUBSCRIBER_EMAIL_NULL = 0x7f0700e9;
		public static final int LFDK_ERROR__STAGED_MESSAGE_NOT_NULL = 0x7f07011c;
		public static final int LFDK_ERROR__DEVICEUID_NOT_MATCH_REGISTER = 0x7f070093;
		public static final int LFDK_ERROR__SUBSCRIBER_NOT_ASSOCIATED_ACCOUNT = 0x7f07011e;
		public static final int LFDK_ERROR__DOCUMENT_WAS_EXPIRED = 0x7f070099;
		public static final int LFDK_ERROR__REPORTQUEUESIZE_REQUIRED = 0x7f070104;
		public static final int LFDK_ERROR__GETLINKEDACCOUNTPORFILE_ONGOING_REQUEST = 0x7f0700b0;
		public static final int LFDK_ERROR__ACCOUNTRESOURCE_ONGOING_REQUEST = 0x7f07005d;
		public static final int LFDK_ERROR__GETCLEARANCES_ONGOING_REQUEST = 0x7f0700af;
		public static final int LFDK_ERROR__SECRET_ANSWER_NOT_CORRECT = 0x7f070112;
		public static final int LFDK_ERROR__LINKED_IEP_NOT_FOUND = 0x7f0700d1;
		public static final int LFDK_ERROR__CURRENCTACOUNT_IS_NOT_ACTIVATED = 0x7f070089;
		public static final int LFDK_ERROR__UPDATELINKEDACCOUNTPROFILE_ONGOING_REQUEST = 0x7f070125;
		public static final int LFDK_ERROR__REQUEST_TIME_OUT = 0x7f070107;
		public static final int LFDK_ERROR__UPDATEPROFILE_ONGOING_REQUEST = 0x7f070126;
		public static final int LFDK_ERROR__NO_DEVICE_IN_USE = 0x7f0700f0;
		public static final int LFDK_ERROR__ISDEVICEINUSE_ONGOING_REQUEST = 0x7f0700c0;
		public static final int LFDK_ERROR__SENDREPORTACTIONS_ONGOING_REQUEST = 0x7f070115;
		public static final int LFDK_ERROR__NEWPIN_REQUIRED = 0x7f0700e8;
		public static final int LFDK_ERROR__KEY_NAME_REQUIRED = 0x7f0700ca;
		public static final int LFDK_ERROR__NONTAKENMESSAGESREQUEST_NOT_NULL = 0x7f0700eb;
		public static final int LFDK_ERROR__LANGUAGE_REQUIRED = 0x7f0700cc;
		public static final int LFDK_ERROR__LASTNAME_FORMAT_NOT_CORRECT = 0x7f0700cd;
		public static final int LFDK_ERROR__PUSH_TOKEN_REQUIRED=0x7f070100;
		public static final int LFDK_ERROR__MESSAGETYPE_NOT_LINKED=0x7f0700d8;
		public static final int LFDK_ERROR__MOBLE_APPLICATION_VERSION_DUPLCIATED=0x7f0700e3;
		public static final int LFDK_ERROR__GETTERMURL_ONGOING_REQUEST=0x7f0700b3;
		public static final int LFDK_ERROR__NEW_SUBSCRIBER_NULL=0x7f0700ea;
		public static final int LFDK_ERROR__GUID_REQUIRED=0x7f0700b5;
		public static final int LFDK_ERROR__MOBILE_APPLICATION_VERSION_NOT_FOUND=0x7f0700e2;
		public static final int LFDK_ERROR__RELOGIN_ERROR=0x7f070102;
		public static final int LFDK_ERROR__DEALER_NAME_DUPLICATED=0x7f07008f;
		public static final int LFDK_ERROR__CORPORATION_ID_REQUIRED=0x7f070086;
		public static final int LFDK_ERROR__UPDATE_REQUIRED=0x7f070127;
		public static final int LFDK_ERROR__MESSAGETYPE_REQUIRED=0x7f0700da;
		public static final int LFDK_ERROR__PIN_FORMAT_NOT_CORRECT=0x7f0700fa;
		public static final int LFDK_ERROR__MESSAGETYPE_NOT_FORMAT_CORRECT=0x7f0700d7;
		public static final int LFDK_ERROR__MESSAGE_TYPE_NOT_LINKED=0x7f0700e0;
		public static final int LFDK_ERROR__REPORTBATCHSIZE_REQUIRED=0x7f070103;
		public static final int LFDK_ERROR__PROFILE_CANNOT_BE_NULL=0x7f0700fd;
		public static final int LFDK_ERROR__PIN_REQUIRED=0x7f0700fb;
		public static final int LFDK_ERROR__LOCAL_PROFILE_NOR_CONNECTIVITY=0x7f0700d2;
		public static final int LFDK_ERROR__CONTEN_REQUIRED=0x7f070084;
		public static final int LFDK_ERROR__MESSAGE_TYPE_NAME_DUPLICATED=0x7f0700df;
		public static final int LFDK_ERROR__MODEL_REQUIRED=0x7f0700e5;
		public static final int LFDK_ERROR__ACCOUNTCODE_REQUIRED=0x7f07005b;
		public static final int LFDK_ERROR__ACCOUNTNAME_REQUIRED=0x7f07005c;
		public static final int LFDK_ERROR__ACCOUNT_CODE_REQUIRED=0x7f070061;
		public static final int LFDK_ERROR__ACTIONID_REQUIRED=0x7f070064;
		public static final int LFDK_ERROR__ACTIVATIONKEY_REQUIRED=0x7f070067;
		public static final int LFDK_ERROR__APPLICATION_NAME_NOT_NULL=0x7f070076;
		public static final int LFDK_ERROR__APPLICATION_NOT_EXIT_FOR_CODE=0x7f070077;
		public static final int LFDK_ERROR__CURRENTACCOUNT_REQUIRED=0x7f07008c;
		public static final int LFDK_ERROR__DEVICE_NOT_EXIST=0x7f070094;
		public static final int LFDK_ERROR__DEVICE_TYPE_REQUIRED=0x7f070097;
		public static final int LFDK_ERROR__ENDPOINT_NOT_NULL=0x7f0700a1;
		public static final int LFDK_ERROR__ITEMID_REQUIRED=0x7f0700c2;
		public static final int LFDK_ERROR__LOGIN_NEEDED=0x7f0700d3;
		public static final int LFDK_ERROR__MESSAGEID_REQUIRED=0x7f0700d6;
		public static final int LFDK_ERROR__MESSAGETYPE_NOT_NULL=0x7f0700d9;
		public static final int LFDK_ERROR__PIN_DOES_NOT_MATCH=0x7f0700f9;
		public static final int LFDK_ERROR__RETRIEVEAVAILABLE_ONGOING_REQUEST=0x7f070109;
		public static final int LFDK_ERROR__RETRIEVEFEEDUPDATES_ONGOING_REQUEST=0x7f07010a;
		public static final int LFDK_ERROR__RETRIEVELASTENTRIES_ONGOING_REQUEST=0x7f07010b;
		public static final int LFDK_ERROR__RETRIEVESUBSCRIBEDFEEDS_ONGOING_REQUEST=0x7f07010c;
		public static final int LFDK_ERROR__RETRIVEPROFILE_ONGOING_REQUEST=0x7f07010d;
		public static final int LFDK_ERROR__SECRET_QUESTION=0x7f070113;
		public static final int LFDK_ERROR__SECRET_QUESTION_FORMAT_NOT_CORRECT=0x7f070114;
		public static final int LFDK_ERROR__SERVERURL_VALUE_MISSING_IN_CONFIG_FILE=0x7f070116;
	}
	
	public static final class drawable
	{
		public static final int icon = 0x7f02012b;
	}
	
	public static final class layout
	{
		public static final int activity_main = 0x7f030004;
		public static final int main=0x7f030074;
	}

	public static final class dimen
	{
		public static final int activity_horizontal_margin = 0x7f0a0026;
		public static final int activity_vertical_margin = 0x7f0a0027;
	}
	
	public static final class id
	{
		
	}
	
}
