/*
 * Static checks for incoming request fields, each returning true or false for one field value.
 * They combine null and empty checks, length caps, whole-string regex matches through the shared
 * match helper, and integer parsing against small sets of allowed codes. Some fields accept null
 * or empty (phone, pacemaker, physic sign, ID card, app ECG id), while the others reject it. The
 * ID card check validates the format first and runs the checksum only on 18-character numbers. No
 * state is shared, so calls can come in any order.
 */
package tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据校验类
 */
@SuppressWarnings("all")
public class ValidateSourceInfo {

  /**
   * Requires the exact yyyy-MM-dd shape before parsing, because parse accepts trailing text and
   * short fields like 2020-1-5; with lenient off, impossible dates such as 2021-02-30 throw
   * ParseException and yield false.
   */
  public static boolean isValidDate(String inDate) {
    if (inDate == null) {
      return false;
    } else {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      try {
        format.setLenient(false);
        if (!match("^\\d{4}-\\d{2}-\\d{2}$", inDate)) {
          return false;
        }
        format.parse(inDate);
      } catch (ParseException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * The length cap mirrors the regex bound; allowed characters are letters, digits, underscore,
   * plus, equals and hyphen.
   */
  public static boolean isValidAppId(String inStr) {
    if (inStr == null || inStr.length() == 0 || inStr.length() > 20) {
      return false;
    } else {
      String regEx = "^[a-zA-Z0-9_+=-]{1,20}$";
      return match(regEx, inStr);
    }
  }

  /**
   * Only the length is checked (1 to 40); any characters pass.
   */
  public static boolean isValidAppSecret(String inStr) {
    if (inStr == null || inStr.length() == 0 || inStr.length() > 40) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean isValidUserId(String inStr) {
    if (inStr == null || inStr.length() == 0 || inStr.length() > 20) {
      return false;
    } else {
      String regEx = "^[a-zA-Z0-9_+=-]{1,20}$";
      return match(regEx, inStr);
    }
  }

  public static boolean isValidUserName(String inStr) {
    if (inStr == null || inStr.length() == 0 || inStr.length() > 20) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only the codes 1 or 2 pass; text with spaces or letters fails parseInt and returns false.
   */
  public static boolean isValidSex(String inStr) {
    if (inStr == null) {
      return false;
    } else {
      try {
        int result = Integer.parseInt(inStr);
        if (result == 1 || result == 2) {
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
  }

  /**
   * Optional: null or empty passes, otherwise exactly 11 digits starting with 1, e.g. 13800000000.
   */
  public static boolean isValidPhone(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return true;
    } else {
      String regEx = "^1[0-9]{10}$";
      return match(regEx, inStr);
    }
  }

  /**
   * Optional: null or empty passes, otherwise only -1 or 0.
   */
  public static boolean isValidPaceMaker(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return true;
    } else {
      try {
        int result = Integer.parseInt(inStr);
        if (result == -1 || result == 0) {
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
  }

  /**
   * Null and empty pass; only text longer than 200 characters fails.
   */
  public static boolean isValidPhysicSign(String inStr) {
    if (inStr != null && inStr.length() > 200) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Optional; 15-digit numbers pass on format alone, 18-character ones must also match their check
   * character.
   */
  public static boolean isValidUserIdCard(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return true;
    } else {
      boolean sample = true;
      if (ValidateSourceInfo.verForm(inStr)) {
        char[] ch = inStr.toCharArray();
        // 15位身份证没有校验位
        sample = ch.length != 18 || ValidateSourceInfo.verify(ch);
      } else {
        sample = false;
      }
      return sample;
    }
  }

  /**
   * Required; only 0 or 1 pass.
   */
  public static boolean isValidUploadEcgDataParam(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return false;
    } else {
      try {
        int result = Integer.parseInt(inStr);
        if (result == 1 || result == 0) {
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
  }

  public static boolean isValidEcgMode(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return false;
    } else {
      try {
        int result = Integer.parseInt(inStr);
        if (result == 1 || result == 0) {
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
  }

  public static boolean isValidGenLocalEcgReport(String inStr) {
    if (inStr == null || inStr.length() == 0) {
      return false;
    } else {
      try {
        int result = Integer.parseInt(inStr);
        if (result == 0 || result == 1) {
          return true;
        } else {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
  }

  /**
   * Accepts 15 digits, or 17 digits plus a digit or X/x; a mismatch also prints a message to
   * standard output.
   */
  private static boolean verForm(String num) {
    String reg = "^\\d{15}$|^\\d{17}[0-9Xx]$";
    if (!num.matches(reg)) {
      System.out.println("Format Error!");
      return false;
    }
    return true;
  }

  public static boolean isValidEcgCardNo(String inStr) {
    if (inStr == null || inStr.length() <= 0 || inStr.length() > 20) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean isValidEcgCardKey(String inStr) {
    if (inStr == null || inStr.length() <= 0 || inStr.length() > 40) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Null passes, and any non-null string of up to 20 characters passes, including empty.
   */
  public static boolean isValidAppEcgId(String inStr) {
    if (inStr == null) {
      return true;
    } else if ((inStr != null) && inStr.length() >= 0 && inStr.length() <= 20) {
      return true;
    } else {
      return false;
    }
  }

  // 检验身份证
  private static boolean verify(char[] id) {
    // 校验码数组
    int sum = 0;
    // Weights for the first 17 positions; the char table maps remainder 0..10 to the expected
    // check character.
    int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    char[] ch = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    // Subtracting 48 turns a digit character into its value, e.g. '7' gives 7, relying on verForm
    // having ensured digits here.
    for (int i = 0; i < id.length - 1; i++) {
      sum += (id[i] - 48) * w[i];
    }
    // 求出校验位
    int c = sum % 11;
    char code = ch[c];

    // 提取身份证输入的校验位
    char last = id[id.length - 1];
    // Normalizes lowercase x so both cases compare equal to the table's uppercase X.
    if (last == 'x') {
      last = 'X';
    }
    return last == code;
  }

  /**
   * Compiles the pattern on every call; matches() requires the whole string to match, not just a
   * substring.
   */
  private static boolean match(String regex, String str) {
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    return matcher.matches();
  }
}
