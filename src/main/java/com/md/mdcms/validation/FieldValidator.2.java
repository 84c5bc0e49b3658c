/*
 * Checks values typed into date, time, whole-number, decimal-amount and URL fields. A failure is
 * reported as a ValidatorException whose message comes from a resource bundle chosen by the kind
 * of check. Cell editors call isValid, which checks the field handed to the constructor and turns
 * a failure into the returned message. validate(Field) and validate(Text) dispatch the same way
 * but throw; the Text variant reads its limits from widget data, writes back numbers with leading
 * zeros removed, and enables or disables a URL tool item. Session date and time separators and the
 * date component order come from the DateTimeUtil built in the constructors, and a second path
 * builds content-assist proposals from a middleware request whose grid rows become model
 * instances.
 */
package com.md.mdcms.validation;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.exception.ValidatorException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.EmptyProposal;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldType;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.contentassist.MdContentProposalProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

public class FieldValidator implements ICellEditorValidator, MdConstants {

	private static Logger LOG = LogManager.getLogger(FieldValidator.class);
	
	/**
	 * Bundle names given to Resource.getString together with a message key, one bundle per kind of
	 * check.
	 */
	private static final String VALIDATION_DATE_PROPS = "com.md.mdcms.validation.validationDate";
	private static final String VALIDATION_TIME_PROPS = "com.md.mdcms.validation.validationTime";
	private static final String VALIDATION_AMOUNT_PROPS = "com.md.mdcms.validation.validationAmount";
	private static final String VALIDATION_NUMBER_PROPS = "com.md.mdcms.validation.validationNumber";
	private static final String VALIDATION_URL_PROPS = "com.md.mdcms.validation.validationUrl";
	
	/**
	 * The only non-digit accepted in amounts; MdValidatorUtil compares each character against it.
	 */
	private static final Character DOT_CHAR = new String(".").charAt(0);
	/** Milliseconds that the check of a URL field waits for its host to connect and to answer. */
	private static final int URL_TIMEOUT = 3000;
	
	/**
	 * Two-digit pattern applied to time parts before they are parsed back, so the numeric value
	 * stays the same, e.g. 7 becomes "07" and then 7 again.
	 */
	private static final DecimalFormat df2 = new DecimalFormat("00");
	
	/**
	 * Supplies the session's date and time separators, the date component order and the format
	 * text shown in messages.
	 */
	private DateTimeUtil dateTimeUtil = null;

	/**
	 * Field whose type, length and decimals drive isValid; only the two-argument constructor sets
	 * it, so a validator used by a cell editor has to be built that way.
	 */
	private Field fieldForCell;
	/**
	 * Session used to look up the date format and set on proposal models; only the one-argument
	 * constructor stores it.
	 */
	private Integer sessionId;

	/**
	 * Konstruktor
	 * 
	 * @param sessionId 
	 * 
	 */
	public FieldValidator(Integer sessionId) {
		this.dateTimeUtil = new DateTimeUtil(sessionId);
		this.sessionId = sessionId;
	}

	/**
	 * Konstruktor
	 * 
	 * @param sessionId 
	 * @param field
	 * 
	 */
	public FieldValidator(Integer sessionId, Field field) {
		this.dateTimeUtil = new DateTimeUtil(sessionId);
		fieldForCell = field;
	}

	/**
	 * Die isValid-Methode für einen Zelleneditor prüft den Wert abhängig vom Feldtyp (Datum, Zeit, Zahl)
	 * und liefert im Fehlerfall die Fehlermeldung.
	 */
	@Override
	public String isValid(Object value) {
		try {
			String type = fieldForCell.getType();
			if("D".equals(type)) {
				validateDate(value);
			} else if("T".equals(type)) {
				validateTime(value);
			} else if("N".equals(type)) {
				// The field length is held as text and parsed here, and a positive decimal count
				// selects the amount check, e.g. length "7" with 2 decimals calls
				// validateAmount(value, 7, 2); any zero-stripped value the checks return is
				// dropped here.
				int maxlength = Integer.valueOf(fieldForCell.getLength());
				int decimals = fieldForCell.getDecimals();
				if(decimals > 0) {
					validateAmount(value, maxlength, decimals);
				} else {
					validateNumber(value, maxlength);
				}
			}
		} catch (ValidatorException e) {
			// A failed check becomes the message the cell editor shows; returning null at the end
			// marks the value as accepted.
			return e.getExceptionMessage();
		}
		return null;
	}
	
	/**
	 * Same type dispatch as isValid, but on the field's own value and throwing the failure to the
	 * caller; types other than D, T and N are not checked.
	 */
	public void validate(Field field) throws ValidatorException {
			String type = field.getType();
			String value = field.getValue();
			if("D".equals(type)) {
				validateDate(value);
			} else if("T".equals(type)) {
				validateTime(value);
			} else if("N".equals(type)) {
				int maxlength = Integer.valueOf(field.getLength());
				int decimals = field.getDecimals();
				if(decimals > 0) {
					validateAmount(value, maxlength, decimals);
				} else {
					validateNumber(value, maxlength);
				}
			}
	}
	
	public void validate(Text text) throws ValidatorException {

			// Type and limits are read from data stored on the widget under fixed keys; number
			// fields need Integer values under "maxlength" and "decimals" or the casts below fail.
			String type = (String) text.getData("fieldType");
			String value = text.getText().trim();
	
			if (FieldType.isDate(type)) {
				validateDate(value);
			} else if (FieldType.isTime(type)) {
				validateTime(value);
			} else if(FieldType.isNumber(type)) {
				int maxlength = (Integer) text.getData("maxlength");
				int decimals = (Integer) text.getData("decimals");
				if(decimals > 0) {
					// A non-null result is the input with its leading zeros removed, and it is
					// written back into the field. A leading minus sign stripped during
					// validation is restored here.
					String backValue = validateAmount(value, maxlength, decimals);
					if(backValue != null) {
						text.setText(value.startsWith("-") ? "-" + backValue : backValue);
					}
				} else {
					String backValue = validateNumber(value, maxlength);				
					if(backValue != null) {
						text.setText(value.startsWith("-") ? "-" + backValue : backValue);
					}
				}
			} else if(FieldType.isText(type)) {
				text.getData("contentAssist");
			} else if(FieldType.isUrl(type)) {
				// The tool item stored under "toolItemUrl" is enabled only while the URL is
				// reachable; isValidURL opens a network connection, so this check can wait on the
				// network for several seconds.
				ToolItem toolItem = (ToolItem) text.getData("toolItemUrl");
				if(!isValidURL(value)) {
					if(toolItem != null) {
						toolItem.setEnabled(false);
					}
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(
							VALIDATION_URL_PROPS, "invalidUrl"));
					throw ve;
				} else {
					if(toolItem != null) {
						toolItem.setEnabled(true);
					}
				}
			}
	}
		/**
	 * Prüft Date-Werte
	 * 
	 * 1. Sind es nur Ziffern außer Trennzeichen 2. Anzahl der Datumskomponenten OK? 3. Date illegal
	 * 
	 */
	private void validateDate(Object value) throws ValidatorException {
		
		String dateFormat = MdStore.getDateFormat(sessionId);
		
		// A null, empty or "0" value counts as no date and is accepted.
		if (value == null || value.equals("") || value.equals("0")) {
			return;
		}
		
		// Input equal to the session's date format text itself is accepted without further checks.
		if(value.equals(dateFormat)) {
			return;
		}

		String externDate = value.toString().trim();
		MdLog.logInfo("Date to validate: " + externDate);

		// Trennzeichen der Eingabe festlegen
		String dateSeparator = dateTimeUtil.getDateSeparator();

		// Entferne alle Trennzeichen
		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(externDate.replace(dateSeparator, ""), null);
		// Only the session separator may appear besides digits, e.g. with "." as separator
		// "12.03.2024" passes while "12/03/2024" is rejected.
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_DATE_PROPS, "invalidCharacter", 
					dateTimeUtil.getSessionDateFormat()));
			throw ve;
		}

		// ersetze alle Trennzeichen durch ein ;
		String preSplitDate = externDate.replace(dateSeparator, ";");

		// Separators are turned into ';' first because split reads its argument as a regular
		// expression, where "." would match every character.
		String[] externSplitDate = preSplitDate.split(";");

		// Exactly three parts are needed; split drops trailing empty parts, so "12.03." yields two
		// and gets the format message.
		if (externSplitDate.length != 3) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_DATE_PROPS, "invalidDateFormat", 
					dateTimeUtil.getSessionDateFormat()));
			throw ve;
		}

		//Index an welcher Stelle der Wert des Arrays die jeweilige Datumskomponente enthält
		int[] dateIndex = dateTimeUtil.getDateIndex();
		
		String day = null;
		String month = null;
		String year = null;
		
		//Darstellung des Datums von links nach rechts
		for (int i = 0; i < 3; i++) {
			// dateIndex[i] tells which component sits at position i (0 day, 1 month, 2 year), e.g.
			// {2, 1, 0} reads "2024.03.12" as year 2024, month 3, day 12.
			switch (dateIndex[i]) {
			case 0: 
				day = externSplitDate[i];
				break;
			case 1: 
				month = externSplitDate[i];
				break;
			case 2: 
				year = externSplitDate[i];
				break;
			}
		}
		
		//Ob Date-Inhalt gültig, wird durch Calender validiert
		Calendar cal;
		// With lenient off, getTime throws for impossible dates such as 31.02.2024; years below
		// 2000, empty parts as in ".12.03" and any other parse error reach the same catch and give
		// the range message.
		try {
			cal = GregorianCalendar.getInstance();
		    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		    cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);//Monate gezählt von 0-11, daher -1
		    if(Integer.parseInt(year) < 2000) {
		    	throw new Exception();
		    }
		    cal.set(Calendar.YEAR, Integer.parseInt(year));
		    cal.setLenient(false);
		    cal.getTime();
		} catch (Exception e) {
			dateFormat = dateTimeUtil.getDateFormat();
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_DATE_PROPS, "invalidDateRange", 
					dateTimeUtil.getSessionDateFormat()));
			throw ve;
		}
	}

	public void validateTime(Object value) throws ValidatorException {
	
		// Null or empty means no time and is accepted.
		if (value == null || value.equals("")) {
			return;
		}
		
		String timeSeparator = dateTimeUtil.getTimeSeparator();
		// Sample time built with the session separator for error messages, e.g. "10:22:35" when
		// the separator is ":".
		StringBuilder timeExample = new StringBuilder();
		timeExample.append("10");
		timeExample.append(timeSeparator);
		timeExample.append("22");
		timeExample.append(timeSeparator);
		timeExample.append("35");
		
		try {
			String externTime = value.toString().trim();
			MdLog.logInfo(LOG, "Time to validate: " + externTime);

			// Input of 9 or more characters is rejected.
			if (externTime.length() >= 9) {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(
						VALIDATION_TIME_PROPS, "invalidCharacter", 
						timeSeparator, timeExample.toString()));
				throw ve;
			} else {

				// Separators are removed only for the digit check; the split below works on the
				// original text.
				String internTime = externTime.replace(timeSeparator, "");

				// prüfe auf Zahlen
				ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(internTime, null);
				if (!vr.isOk()) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(
							VALIDATION_TIME_PROPS, "invalidCharacter", 
							timeSeparator, timeExample.toString()));
					throw ve;
				}

				String splitExternTime = externTime.replace(timeSeparator, ";");

				// As with dates, separators become ';' before split so that the separator is not
				// read as a regular expression.
				String[] timeParts = splitExternTime.split(";");

				int hh = 0;
				int mm = 0;
				int ss = 0;

				// One part is hours only, two are hours and minutes, three or more use the first
				// three; "9" gives 09:00:00, while "1030" without separator is one part with hh =
				// 1030 and fails the hour check.
				if (timeParts.length == 1) {
					hh = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[0])));
				} else if (timeParts.length == 2) {
					hh = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[0])));
					mm = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[1])));
				} else {
					hh = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[0])));
					mm = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[1])));
					ss = Integer.valueOf(df2.format(Integer
							.parseInt(timeParts[2])));
				}

				// Stunden validieren
				if (hh > 23) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(
							VALIDATION_TIME_PROPS, "invalidHour", 
							String.valueOf(hh)));
					throw ve;
				} else if (mm > 59) { // Minuten validieren
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(
							VALIDATION_TIME_PROPS, "invalidMinute", 
							String.valueOf(mm)));
					throw ve;
				} else if (ss > 59) { // Sekunden validieren
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(
							VALIDATION_TIME_PROPS, "invalidSecond", 
							String.valueOf(ss)));
					throw ve;
				}
			}
		} catch (Exception e) {
			// Messages already built above pass through unchanged; anything else, such as the
			// NumberFormatException from the empty part in ":30", becomes the general invalidTime
			// message with the exception text.
			if(e instanceof ValidatorException) {
				throw (ValidatorException) e;
			} else {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(
						VALIDATION_TIME_PROPS, "invalidTime", 
						timeSeparator, timeExample.toString(), 
						e.getLocalizedMessage()));
				throw ve;
			}
		}
	}

	/**
	 * Returns the value with leading zeros removed only when removal changed it, otherwise null;
	 * one leading sign is dropped before the checks and is not part of the result, e.g. "-007"
	 * returns "7" and validate(Text) writes back "-7", while "+5" returns null.
	 */
	public String validateNumber(Object value, int maxlength) throws ValidatorException {
		
		boolean changed = false;
		
		if (value == null || value.equals("")) {
			return null;
		}
		String number = value.toString().trim();
		
		if (number.startsWith("+") || number.startsWith("-")) {
			number = number.substring(1);
		}
		
		// Zeros are stripped before the length is counted, so with maxlength 3 the input "0123" is
		// accepted as "123".
		String number1 = trimLeadingZerosForNumber(number); 
		if(!number1.equals(number)) {
			changed = true;
			number = number1;
		}
		
		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(number, null);
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_NUMBER_PROPS, "invalidCharacter"));
			throw ve;
		}
		
		if (number.length() > maxlength) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_NUMBER_PROPS, "invalidSize", 
					String.valueOf(maxlength), String.valueOf(number.length())));
			throw ve;
		}
		
		if(changed) {
			return number1;
		}
		
		return null;
	}
	
	/**
	 * Like validateNumber, but maxlength is the total digit count and decimals the digits allowed
	 * after the dot; the return value follows the same rule, e.g. "007.50" returns "7.50".
	 */
	public String validateAmount(Object value, int maxlength, int decimals) throws ValidatorException {
		
		boolean changed = false;
		
		if (value == null || value.equals("")) {
			return null;
		}
		
		String number = value.toString().trim();
		if (number.startsWith("+") || number.startsWith("-")) {
			number = number.substring(1);
		}
		
		String number1 = trimLeadingZerosForAmount(number); 
		if(!number1.equals(number)) {
			changed = true;
			number = number1;
		}
		
		// Digits allowed before the dot, e.g. maxlength 7 with 2 decimals leaves 5.
		int allowedPrefixSize = maxlength - decimals;
		
		boolean hasDot = false;
		// First only digits and dots are allowed, then dotCount rejects a second dot and reports
		// whether one dot is present.
		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(number, DOT_CHAR);
		if (!vr.isOk()) {//Nur Ziffern & DOT
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_AMOUNT_PROPS, "invalidCharacter"));
			throw ve;
		} else {
			vr = MdValidatorUtil.dotCount(number, DOT_CHAR);
			if (!vr.isOk()) {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(
						VALIDATION_AMOUNT_PROPS, "tooManyDecimalPoints"));
				throw ve;
			} else {
				hasDot = vr.isHasAllowedChar();
			}
		}

		int prefixSize = 0;
		int suffixSize = 0;
		
		if (hasDot) {//Hat mindestens einen DOT
			
			//für DOT benötigter Platz ist abgezogen
			maxlength = maxlength - 1;

			// "12." yields a single part and so no decimals, and ".5" yields an empty integer part
			// and one decimal; with 2 decimals allowed, "1.234" has 3 and is rejected.
			String nts = number.replace(".", ";");
			String[] amountSizeInfo = nts.split(";");
			prefixSize = amountSizeInfo[0].length();
			if(amountSizeInfo.length > 1) {
				suffixSize = amountSizeInfo[1].length();
			}
			if (suffixSize > decimals) {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(VALIDATION_AMOUNT_PROPS,
								"suffixToLong",
								String.valueOf(decimals), 
								String.valueOf(suffixSize)
								));
				throw ve;
			}
		} else {// Value hat keine Nachkommastellen
			maxlength = maxlength - 2;
			// Without a dot the whole value is the integer part, e.g. "123456" against 5 allowed
			// digits fails the check below.
			prefixSize = number.length();
		}

		if (prefixSize > allowedPrefixSize) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(
					VALIDATION_AMOUNT_PROPS, "prefixTooLong",
					String.valueOf(allowedPrefixSize), 
					String.valueOf(prefixSize)));
			throw ve;
		}
		
		if(changed) {
			return number1;
		}
		
		return null;
	}
	
	/**
	 * Returns true only if the URL parses, converts to a URI and can actually be connected to within
	 * URL_TIMEOUT. Any I/O failure counts as invalid.
	 */
	public static boolean isValidURL(String urlStr) {
		  try {
		    URL url = new URL(urlStr);
		    // Strings the URL parser accepts but that are not valid URI syntax are rejected here
		    // through URISyntaxException.
		    url.toURI();
		    URLConnection conn = url.openConnection();
		    conn.setConnectTimeout(URL_TIMEOUT);
		    conn.setReadTimeout(URL_TIMEOUT);
		    conn.connect();
		    // No response status is read, so a host that accepts the connection counts as valid;
		    // only HTTP connections are explicitly disconnected.
		    if (conn instanceof HttpURLConnection) {
		      ((HttpURLConnection) conn).disconnect();
		    }
		    return true;
		  } catch (MalformedURLException e) {
		    return false;
		  } catch (URISyntaxException e) {
			return false;
		  } catch (IOException e) {
		    return false;
		  }
	}
	
	/**
	 * Skips leading '0' and space characters and returns the rest from the first other character;
	 * input of only zeros or spaces gives "0" and a single character is returned as it is, e.g.
	 * "0042" gives "42" and "000" gives "0".
	 */
	public static String trimLeadingZerosForNumber (String srcString) {
		if(srcString.length() > 1) {
			for(int i = 0; i < srcString.length(); i++) {
				char c = srcString.charAt(i);
				if(c != '0' && !Character.isSpaceChar(c)) {
					return srcString.substring(i);
				}
			}
			return "0";
		} else {
			return srcString;
		}
	}
	
	/**
	 * Zeros are removed only before the dot, and if nothing but zeros precedes it the input stays
	 * as is, e.g. "007.5" gives "7.5" but "00.5" stays "00.5"; without a dot, three or more
	 * characters starting with '0' follow the number rule, "00" becomes "0" and "05" stays "05".
	 */
	public static String trimLeadingZerosForAmount (String srcString) {
		
		int l = srcString.length();
		
		if(l > 1) {
			
			int dotIndex = srcString.indexOf(".");
			
			if(dotIndex > -1) {
				
				for(int i = 0; i < dotIndex; i++) {
					char c = srcString.charAt(i);
					if(c != '0' && !Character.isSpaceChar(c)) {
						return srcString.substring(i);
					}
				}
				
				return srcString;
				
			} else {
				
				if(l > 2 && srcString.startsWith("0")) {
					return trimLeadingZerosForNumber(srcString);
				} else if(l == 2 && srcString.equals("00")) {
					return "0";
				} else {
					return srcString;
				}
			}			
		} else {
			return srcString;
		}
	}
	
	
	
	/**
	 * Refreshes the proposals of the content-assist provider stored on the widget, taking the
	 * field name from "fieldName" or else "fieldId"; catype "F" asks MdStore, any other type
	 * builds the request here, and any exception leaves the provider's proposals as they were.
	 */
	private void updateProposals(Text text) {
		try {
			IModel contentAssistModel = (IModel) text.getData("model");
			MdContentProposalProvider contentProposalProvider = (MdContentProposalProvider) text.getData("provider");
			String fieldName = (String) text.getData("fieldName");
			if(fieldName == null) {
				fieldName = (String) text.getData("fieldId");
			}
			String type = (String) text.getData("catype");
			
			//Ein Feld, welches aus einem Datenbankfeld mit CA-Feld erzeugt wurde
			boolean isCA = type.startsWith("C");
			
			ProposalData proposalData = null;
			
			if (contentProposalProvider != null) {
				if(type.equalsIgnoreCase("F")) {
					//dbcontentassist für normale Felder
					proposalData = MdStore.getContentProposalModels(
							fieldName,
							contentAssistModel);
				} else {
					//keine data base content assist
					proposalData = getContentProposalModels(fieldName, contentAssistModel);
				}
				contentProposalProvider.setContentProposals(proposalData
						.getProposals());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Loads proposals for a model from the middleware using the model's content-assist function
	 * or, if that is null, its list function; with neither set, or an empty one, an empty
	 * ProposalData comes back without a request.
	 */
	private ProposalData getContentProposalModels(String fieldName, IModel contentAssistModel) {
		
		ProposalData proposalData = new ProposalData();
		
		String function = null;
		
		if(function == null) {
			function = contentAssistModel.getCONTENT_ASSIST_FUNCTION();
		}
		
		if(function == null) {
			function = contentAssistModel.getLIST_FUNCTION();
		}
		
		if( function == null || function.equals("")) {
			return proposalData;
		}
		
		Operation outOperation = new Operation();
		
		Container container = new Container("GLOBAL");
		// The request holds a GLOBAL container with the language field and the function name,
		// followed by an empty KEYLIST container.
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		
		String className = contentAssistModel.getClass().getSimpleName();
		if("Application".contains(className)){
			container = new Container("KEYLIST");
			outOperation.add(container);
		} else {
			container = new Container("KEYLIST");
			outOperation.add(container);
		}
		
		long startTime = System.currentTimeMillis();
		long endTime = 0L;
		long lapTime = 0L;
		
		Operation inOperation = ConnectionController.runMiddleware(
				contentAssistModel, Operation.class, outOperation, 
				"getProposalFor_");
		
		if(MdPlugin.TEST) {
			endTime = System.currentTimeMillis();
			lapTime = endTime - startTime;
		}
		
		String errorMessage = null;
		// Server messages are joined into one text that is shown only when no rows come back.
		if(inOperation != null && inOperation.getMessages() != null && !inOperation.getMessages().isEmpty()) {
			errorMessage = inOperation.getMessagesAsString();
		}

		List<IModel> models = new ArrayList<IModel>();
		IModel currentModel = null;

		if (inOperation != null) {
			// Rows come from the first grid of the SCREEN container; if the response, that
			// container or its grids are missing, models stays an empty list and the result holds
			// no proposals at all.
			Container screenContainer = inOperation
					.getContainer("SCREEN");
			if (screenContainer != null) {
				
				List<Grid> grids = screenContainer.getGrids();
				if(grids != null && !grids.isEmpty()) {
					Rows rows = ((Grid) grids.get(0)).getRows();
					if (rows != null) {
						List<Row> rowList = rows.getRows();
						if (rowList != null && !rowList.isEmpty()) {
							try {
								int rowCount = 0;	
								for (Row row : rowList) {
									rowCount++;
									
									// Each row's items become fields keyed by item id in a new
									// instance of the model's class, which is then wrapped in
									// another new instance through setModel and given this
									// validator's session id.
									HashMap<String, Item> itemsMap = row.getItemMap();
									try {
										currentModel = (IModel) contentAssistModel.getClass()
												.newInstance();
									} catch (Exception e2) {
										MdLog.logError(
												contentAssistModel
														.toString(), e2);
									}
									LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
									Collection<Item> itemsList = itemsMap
											.values();
									for (Item item : itemsList) {
										fieldMap.put(item.getId(),
												item.asField());
									}
									
									currentModel.setFields(fieldMap); 
									try {
										// A failure creating the wrapper ends the method with null
										// instead of a ProposalData.
										IModel mo = (Model) contentAssistModel
												.getClass().newInstance();
										mo
												.setModel(currentModel);
										mo.setSessionId(sessionId);
										models.add(mo);
									} catch (Exception e) {
										MdLog.logError(contentAssistModel.toString(), e);
										return null;
									}
								}
							} catch (Exception e) {
								// Any other error while reading rows, like an empty row list, sets
								// models to null, which yields the empty proposal below.
								models = null;
							}
						} else {
							models = null;
						}
					}
				}
			}
		}
		
		//Proposalinformationen bereitstellen
		proposalData.setOperation(inOperation);
		
		//Set all proposals
		if (models == null) {// Keine Zeilen geliefert oder Fehler beim Lesen
			// The result is then a single EmptyProposal, carrying the server messages when there
			// are any.
			IContentProposal[] ep = new EmptyProposal[1];
			if(errorMessage != null) {
				ep[0] = new EmptyProposal(errorMessage);
			} else {
				ep[0] = new EmptyProposal();
			}
			
			proposalData.setProposals(ep);
		} else {
			// Each wrapper model is handed out as a proposal, so the model class has to implement
			// IContentProposal.
			proposalData.setProposals((IContentProposal[]) models.toArray(new IContentProposal[models.size()]));
		}
		
		return proposalData;
	} 
	
	
}
