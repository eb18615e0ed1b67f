package ca.on.gov.edu.common.web;

/**
 * Codes are strings: "0" success, "1" system error, 10x specific login failures, 11x empty input
 * fields.
 */
public interface SecurityWebConstants {
  String LOGIN_STATUS_CODE_SUCCESS = "0"; //login succeeded
  String LOGIN_STATUS_CODE_BAD_CREDENTIAL = "101"; //login failed: bad credential
  String LOGIN_STATUS_CODE_ACCOUNT_LOCKED = "102"; //login failed: account locked
  String LOGIN_STATUS_CODE_ACCOUNT_DELETED = "104"; //login failed: account deleted
  String LOGIN_STATUS_CODE_ACCOUNT_DISABLED = "105"; //login failed: account disabled
  String LOGIN_STATUS_CODE_ACCOUNT_INACTIVE = "106"; //login failed: account inactive
  String LOGIN_STATUS_CODE_ACCESS_DENIED = "103"; //login failed: access denied
  String LOGIN_STATUS_CODE_SYSTEM_ERROR = "1"; //login failed: system error

  String LOGIN_STATUS_CODE_USERID_EMPTY = "111"; //userid empty
  String LOGIN_STATUS_CODE_PWD_EMPTY    = "112"; //password empty
}
