/*
 * Validates date, time, number, amount and URL input for cell editors, form fields and text
 * widgets, and reports each rejection as a ValidatorException whose message comes from a per-kind
 * resource bundle. isValid, validate(Field) and validate(Text) all dispatch on the field type to
 * the same private and public checks. Only validate(Text) writes a normalized number back into the
 * widget and enables or disables a URL tool item. Date and time checks depend on the session's
 * separators and day/month/year order from DateTimeUtil. A separate path asks the middleware for
 * proposal rows and turns each row into a model used as a content proposal.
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

	/**
	 * Passed to MdLog when a time value is logged.
	 */
	private static Logger LOG = LogManager.getLogger(FieldValidator.class);

	/**
	 * Bundle names for messages; each lookup pairs one of these with a key such as
	 * "invalidCharacter" plus format arguments.
	 */
	private static final String VALIDATION_DATE_PROPS = "com.md.mdcms.validation.validationDate";
	private static final String VALIDATION_TIME_PROPS = "com.md.mdcms.validation.validationTime";
	private static final String VALIDATION_AMOUNT_PROPS = "com.md.mdcms.validation.validationAmount";
	private static final String VALIDATION_NUMBER_PROPS = "com.md.mdcms.validation.validationNumber";
	private static final String VALIDATION_URL_PROPS = "com.md.mdcms.validation.validationUrl";
	/**
	 * The one extra character amounts may hold, also used to count decimal points.
	 */
	private static final Character DOT_CHAR = new String(".").charAt(0);
	/** Milliseconds that the check of a URL field waits for its host to connect and to answer. */
	private static final int URL_TIMEOUT = 3000;
	
	/**
	 * Two-digit pattern whose output is parsed back to an int, so 7 becomes "07" and then 7 again.
	 */
	private static final DecimalFormat df2 = new DecimalFormat("00");
	
	private DateTimeUtil dateTimeUtil;
	private Field fieldForCell;
	private Integer sessionId;

	/**
	 * Used for widget and Field validation; keeps the session id for date format lookups and
	 * proposal models.
	 */
	public FieldValidator(Integer sessionId) {
		super();
		this.dateTimeUtil = new DateTimeUtil(sessionId);
		this.sessionId = sessionId;
	}

	/**
	 * Used for cell editors: isValid reads its type, length and decimals from this field.
	 */
	public FieldValidator(Integer sessionId, Field field) {
		super();
		this.dateTimeUtil = new DateTimeUtil(sessionId);
		this.fieldForCell = field;
	}
	
	/**
	 * Check if input is valid
	 */
	public String isValid(Object value) {

		// Null means accepted, as ICellEditorValidator expects; types other than D, T and N are
		// always accepted, and a rejection returns the exception's message instead of throwing.
		try {
			String type = fieldForCell.getType();

			if ("D".equals(type)) {
				validateDate(value);
			} else if ("T".equals(type)) {
				validateTime(value);
			} else if ("N".equals(type)) {
				int maxlength = Integer.valueOf(fieldForCell.getLength());
				int decimals = fieldForCell.getDecimals();
				// Any decimals above zero route to the amount check, which allows one dot;
				// otherwise only digits are accepted.
				if(decimals > 0) {
					validateAmount(value, maxlength, decimals);
				} else {
					validateNumber(value, maxlength);
				}
			} 
			return null;
		} catch (ValidatorException e) {
			return e.getExceptionMessage();
		}
	}


	/**
	 * Same dispatch as isValid but throws, and any normalized number returned by the checks is
	 * discarded.
	 */
	public void validate(Field field) throws ValidatorException {
		String type = field.getType();
		String value = field.getValue();
		
		if ("D".equals(type)) {
			validateDate(value);
		} else if ("T".equals(type)) {
			validateTime(value);
		} else if ("N".equals(type)) {
			int maxlength = Integer.valueOf(field.getLength());
			int decimals = field.getDecimals();
			if(decimals > 0) {
				validateAmount(value, maxlength, decimals);
			} else {
				validateNumber(value, maxlength);
			}
		}
	}

	/**
	 * Reads type and limits from the widget data keys "fieldType", "maxlength" and "decimals", and
	 * validates the trimmed text.
	 */
	public void validate(Text text) throws ValidatorException {
		String type = (String) text.getData("fieldType");
		String value = text.getText().trim();
		
		if (FieldType.isDate(type)) {
			validateDate(value);
		} else if (FieldType.isTime(type)) {
			validateTime(value);
		} else if (FieldType.isNumber(type)) {
			int maxlength = (Integer) text.getData("maxlength");
			int decimals = (Integer) text.getData("decimals");
			String backValue;
			if(decimals > 0) {
				// A non-null result is the value with leading zeros removed, e.g. "-007" turns the
				// widget text into "-7".
				backValue = validateAmount(value, maxlength, decimals);
				if(backValue != null) {
					text.setText(backValue);
				}					
			} else {
				backValue = validateNumber(value, maxlength);
				if(backValue != null) {
					text.setText(backValue);
				}								
			}
		} else if (FieldType.isText(type)) {
			text.getData("contentAssist");
		} else if (FieldType.isUrl(type)) {
			ToolItem toolItem = (ToolItem) text.getData("toolItemUrl");
			// This opens a real connection, so the call can block up to the connect and read
			// timeouts; the tool item is enabled only when the URL opens.
			boolean validUrl = isValidURL(value);
			if (validUrl) {
				if(toolItem != null) {
					toolItem.setEnabled(true);					
				}
			} else {
				if(toolItem != null) {			
					toolItem.setEnabled(false);
				}
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(VALIDATION_URL_PROPS,
						"invalidUrl"));
				throw ve;
			}
		}
	
	}

	private void validateDate(Object value) throws ValidatorException {
		/*
		 * 01.12.2005 valid 32.12.2005 invalid 2x1.12 2005 invalid 1.12-2005
		 * invalid 1.13.2005 invalid 0.12.2005 invalid 1 .12.2005 invalid 1.6.
		 * invalid 1..2005 invalid
		 */
		
		String dateFormat = MdStore.getDateFormat(sessionId);
		// An empty value, "0" or the session's date format pattern itself counts as no date and
		// passes.
		if (value == null || value.equals("") || value.equals("0") ||value.equals(dateFormat)) {
			return;
		}

		String externDate = value.toString().trim();

		MdLog.logInfo("Date to validate: " + externDate);

		String dateSeparator = dateTimeUtil.getDateSeparator();

		// With the separators removed, only digits may remain.
		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(externDate
				.replace(dateSeparator, ""), null);
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_DATE_PROPS,
					"invalidCharacter", dateTimeUtil.getSessionDateFormat()));
			throw ve;
		}

		// The separator is swapped for ";" before splitting because split takes a regex and a
		// separator such as "." would match every character; "01.12.2005" gives three parts, while
		// "1.6." loses its trailing empty part, gives two, and fails here.
		String preSplitDate = externDate.replace(dateSeparator, ";");
		String[] externSplitDate = preSplitDate.split(";");
		if (externSplitDate.length != 3) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_DATE_PROPS,
					"invalidDateFormat", dateTimeUtil
							.getSessionDateFormat()));
			throw ve;
		}

		// split date upt into day, month and year
		int[] dateIndex = dateTimeUtil.getDateIndex();
		String day = null;
		String month = null;
		String year = null;
		// dateIndex[i] tells what position i holds, 0 for day, 1 for month, 2 for year, so the
		// session's field order decides which part is which.
		for (int i = 0; i < externSplitDate.length; i++) {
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

		try {
			// An empty part (as in "1..2005"), a year below 2000 or a day or month out of range
			// all land in the catch; with lenient off, getTime throws for values such as day 32 or
			// month 13.
			Calendar cal = GregorianCalendar.getInstance();
			cal.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(day));
			cal.set(GregorianCalendar.MONTH, Integer.parseInt(month) - 1);

			if (Integer.parseInt(year) < 2000) {
				throw new Exception();
			}
			cal.set(GregorianCalendar.YEAR, Integer.parseInt(year));
			cal.setLenient(false);
			cal.getTime();
		} catch (Exception e) {
			dateFormat = dateTimeUtil.getDateFormat();
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_DATE_PROPS,
					"invalidDateRange", dateTimeUtil
							.getSessionDateFormat()));
			throw ve;
		}
	}

	public void validateTime(Object value) throws ValidatorException {
		/*
		 * 01:01:01 valid 24:01:01 invalid
		 */
		
		if (value == null || value.equals("")) {
			return;
		}
		
		String timeSeparator = dateTimeUtil.getTimeSeparator();
		// Example like "10:22:35" built with the session separator for the error messages.
		String timeExample = "10" + timeSeparator + "22" + timeSeparator + "35";
		
		try {
			String externTime = value.toString().trim();
			MdLog.logInfo(LOG, "Time to validate: " + externTime);

			int timeStrLength = externTime.length();
			// Inputs of 9 or more characters are rejected. Only hh, hh:mm and hh:mm:ss forms with
			// at most 8 characters are validated.
			if (timeStrLength >= 9) {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
						"invalidCharacter", timeSeparator, timeExample));
				throw ve;
			} else {
				// With the separators removed, only digits may remain.
				String internTime = externTime.replace(timeSeparator, ""); 
				ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(internTime, null);
				if (!vr.isOk()) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
																															"invalidCharacter", timeSeparator, timeExample));
					throw ve;
				}
				// One part is hours only, two add minutes, three or more use the first three;
				// missing parts stay 0, so "7:5" checks as 07:05:00, and an empty part as in
				// "10::5" makes parseInt throw.
				String splitExternTime = externTime.replace(timeSeparator, ";");
				String[] timeParts = splitExternTime.split(";");
				int hh = 0;
				int mm = 0;
				int ss = 0;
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
	
				// Hours must be 0 to 23, minutes and seconds 0 to 59; negative values cannot reach
				// here because a minus sign fails the digit check.
				if (hh > 23) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
							"invalidHour", String.valueOf(hh)));
					throw ve;
				}

				if (mm > 59) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
							"invalidMinute", String.valueOf(mm)));
					throw ve;
				}

				if (ss > 59) {
					ValidatorException ve = new ValidatorException();
					ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
							"invalidSecond", String.valueOf(ss)));
					throw ve;
				}

			}
		} catch (Exception e) {
			// Own exceptions pass through unchanged; anything else, such as a
			// NumberFormatException, becomes an "invalidTime" message carrying the cause's text.
			if (e instanceof ValidatorException) {
				throw (ValidatorException) e;
			} else {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(VALIDATION_TIME_PROPS,
																														"invalidTime", timeSeparator, timeExample, e.getLocalizedMessage()));
				throw ve;
			}		
		}
	}

	/**
	 * Returns the normalized text when leading zeros were removed, otherwise null. The sign is
	 * stripped first and does not count toward maxlength, and the returned value keeps it. For
	 * example, "-007" returns "-7".
	 */
	public String validateNumber(Object value, int maxlength)
			throws ValidatorException {
		boolean changed = false;
		if (value == null || value.equals("")) {
			return null;
		}

		String number = value.toString().trim();

		String sign = "";
		if (number.startsWith("+") || number.startsWith("-")) {
			sign = number.substring(0, 1);
			number = number.substring(1);
		}
		
		// Zeros are trimmed before the digit check, so "0012" becomes "12" and "000" becomes "0";
		// leading spaces are dropped with them.
		String trimmedNumber = trimLeadingZerosForNumber(number);
		if(!trimmedNumber.equals(number)) {
			changed = true;
			number = trimmedNumber;
		}

		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(number, null);
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_NUMBER_PROPS,
					"invalidCharacter"));
			throw ve;
		}

		// + / - ignorieren
		int valueSize = number.length();
		// Length is measured without the sign and leading zeros, so "+0012" passes with maxlength
		// 2.
		if (valueSize > maxlength) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_NUMBER_PROPS,
					"invalidSize", String.valueOf(maxlength), String
							.valueOf(valueSize)));
			throw ve;
		}
		if(changed) {
			return sign + trimmedNumber;
		}
		return null;
	}

	/**
	 * Returns the normalized text with its sign when leading zeros were removed, otherwise null;
	 * maxlength counts all digits and decimals the fraction digits.
	 */
	public String validateAmount(Object value, int maxlength, int decimals)
			throws ValidatorException {
		boolean changed = false;
		if (value == null || value.equals("")) {
			return null;
		}

		String number = value.toString().trim();
		// + / - ignorieren: nein ist so OK '+' und '-' sind immer als erstes Zeichen erlaubt
		String sign = "";
		if (number.startsWith("+") || number.startsWith("-")) {
			sign = number.substring(0, 1);
			number = number.substring(1);
		}
		
		// For "0012.50" this gives "12.50"; for "00.5" the text stays as it is.
		String trimmedNumber = trimLeadingZerosForAmount(number);
		
		if(!trimmedNumber.equals(number)) {
			changed = true;
			number = trimmedNumber;
		}

		// Digits allowed before the dot, e.g. maxlength 7 and decimals 2 allow 5.
		int allowedPrefixSize = maxlength - decimals;

		boolean hasDot = false;
		ValidationReturn vr = MdValidatorUtil.hasOnlyDigits(number, DOT_CHAR);
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_AMOUNT_PROPS,
					"invalidCharacter"));
			throw ve;
		}

		// Rejected as "tooManyDecimalPoints" when dotCount reports failure; otherwise
		// isHasAllowedChar says whether a dot is present.
		vr = MdValidatorUtil.dotCount(number, DOT_CHAR);
		if (!vr.isOk()) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_AMOUNT_PROPS,
					"tooManyDecimalPoints"));
			throw ve;
		}
		hasDot = vr.isHasAllowedChar();

		int prefixSize = 0;
		int suffixSize = 0;
		if (!hasDot) {
			maxlength -= 2;
			prefixSize = number.length();
		} else {
			--maxlength;
			// "12." splits to one part, so the fraction length stays 0; ".5" gives an integer part
			// of length 0 and a fraction of 1.
			String nts = number.replace(".", ";");
			String[] amountSizeInfo = nts.split(";");
			prefixSize = amountSizeInfo[0].length();
			if (amountSizeInfo.length > 1) {
				suffixSize = amountSizeInfo[1].length();
			}

			// e.g. "1.234" with 2 decimals fails with a fraction length of 3.
			if (suffixSize > decimals) {
				ValidatorException ve = new ValidatorException();
				ve.setExceptionMessage(Resource.getString(VALIDATION_AMOUNT_PROPS,
						"suffixToLong", String.valueOf(decimals), String
								.valueOf(suffixSize)));
				throw ve;
			}
		}

		if (prefixSize > allowedPrefixSize) {
			ValidatorException ve = new ValidatorException();
			ve.setExceptionMessage(Resource.getString(VALIDATION_AMOUNT_PROPS,
					"prefixTooLong", String.valueOf(allowedPrefixSize),
					String.valueOf(prefixSize)));
			throw ve;
		}
		if(changed) {
			return sign + trimmedNumber;
		}
		return null;
	}

	/**
	 * Parses the text, checks its URI syntax and then opens a connection with 3 second connect and
	 * read timeouts; a malformed URL or any IO failure, such as an unreachable host, gives false,
	 * and no response is read.
	 */
	public static boolean isValidURL(String urlStr) {
		boolean result = true; 

		try {
			URL urlString = new URL(urlStr);
			urlString.toURI();

			URL url = new URL(urlStr); 
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(URL_TIMEOUT);
			conn.setReadTimeout(URL_TIMEOUT);
			conn.connect();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		} catch (MalformedURLException e) {
			result = false;
		} catch (URISyntaxException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Skips leading zeros and space characters and returns the rest; strings of one character come
	 * back unchanged, and all zeros or spaces give "0", e.g. "0042" gives "42" and "000" gives
	 * "0".
	 */
	public static String trimLeadingZerosForNumber(String srcString) {
		if(srcString.length() > 1) {
			for(int i=0; i<srcString.length(); i++) {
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
	 * With a dot, zeros and spaces before the first other character are dropped, but if only zeros
	 * precede the dot the text is kept, so "00.5" stays; without a dot, texts longer than two
	 * starting with '0' go through the number trim, "00" becomes "0" and "05" stays "05".
	 */
	public static String trimLeadingZerosForAmount(final String srcString) {
		int l = srcString.length();
		if(l > 1) {
			int dotIndex = srcString.indexOf(".");
			if(dotIndex > -1) {
				// Check every character up to the dot
				for(int i=0; i<dotIndex; i++) {
					char c = srcString.charAt(i);
					if(c != '0' && !Character.isSpaceChar(c)) {
						return srcString.substring(i);
					}
				}
				return srcString;
			} else if(l > 2 && srcString.startsWith("0")){
				return trimLeadingZerosForNumber(srcString);
			} else if(l == 2 && srcString.equals("00")) {
				return "0";
			}
		
		}
		return srcString;
	}
	
	/**
	 * Reads the model, provider, field name (falling back to "fieldId") and "catype" from the
	 * widget data; type "F" takes proposals from MdStore, any other type asks the middleware, and
	 * any exception, including a missing catype, leaves the provider's proposals as they were.
	 */
	private void updateProposals(Text text) {
		long l = System.currentTimeMillis();
		try {
			IModel modell = (IModel) text.getData("model");
			MdContentProposalProvider contentProposalProvider = (MdContentProposalProvider) text
					.getData("provider");
			String fieldName = (String) text.getData("fieldName");
			if (fieldName == null) {
				fieldName = (String) text.getData("fieldId");
			}
			String type = (String) text.getData("catype");
			if (type.startsWith("C")) {
				;
			}
			ProposalData proposalData = null;
			if (contentProposalProvider != null) {
				if (type.equalsIgnoreCase("F")) {
					proposalData = MdStore.getContentProposalModels(fieldName,
							modell);
					;
				} else {
					proposalData = getContentProposalModels(fieldName, modell);
				}
				contentProposalProvider.setContentProposals(proposalData
						.getProposals());
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * The function comes from CONTENT_ASSIST_FUNCTION, then LIST_FUNCTION; without either, an
	 * empty ProposalData is returned without calling the middleware.
	 */
	private ProposalData getContentProposalModels(String fieldname,
			IModel RowInputmodel) {
		final ProposalData proposalData = new ProposalData();
		
		String function = null;
		
		if (function == null) {
			function = RowInputmodel.getCONTENT_ASSIST_FUNCTION();
		}
		if (function == null) {
			function = RowInputmodel.getLIST_FUNCTION();
		}
		if (function == null || function.equals("")) {
			return proposalData;
		}
		// The request holds a GLOBAL container with the language id and function name, followed by
		// an empty KEYLIST container.
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", function);
		outOperation.add(container);
		if ("Application".contains(RowInputmodel.getClass().getSimpleName())) {
			container = new Container("KEYLIST");
			outOperation.add(container);
		} else {
			container = new Container("KEYLIST");
			outOperation.add(container);
		}
		long startTime = System.currentTimeMillis();
		
		Operation inOperation = ConnectionController.runMiddleware(RowInputmodel,
				Operation.class, outOperation, "getProposalFor_");

		if (MdPlugin.TEST) {
			long endTime = System.currentTimeMillis();
			long timeDiff = endTime - startTime;
		}
		String errorMessage = null;
		// Middleware messages become the text of the placeholder proposal shown when no rows come
		// back.
		if (inOperation != null && inOperation.getMessages() != null
				&& !inOperation.getMessages().isEmpty()) {
			errorMessage = inOperation.getMessagesAsString();
		}
		// Stays an empty list when there is no SCREEN container or no grid, which yields an empty
		// proposal array rather than the placeholder.
		List<IModel> models = new ArrayList<IModel>();
	    IModel currentModel = null;
		if (inOperation != null) {
			Container screenContainer = inOperation.getContainer("SCREEN");
			if (screenContainer != null) {
				List<Grid> grids = screenContainer.getGrids();
				if (grids != null && !grids.isEmpty()) {
					Rows rows = grids.get(0).getRows();
					if (rows != null) {
						List<Row> rowList = rows.getRows();
						if (rowList != null && !rowList.isEmpty()) {
							try {
								// Each row of the first grid becomes a new instance of the input
								// model's class holding the row's items as fields keyed by item
								// id; a second instance wraps it through setModel and receives
								// this validator's session id.
								for (Row row : rowList) {
									HashMap<String, Item> itemsMap = row.getItemMap();
									try {
										currentModel = (IModel) RowInputmodel.getClass()
												.newInstance();
									} catch (Exception ex) {
										MdLog.logError(RowInputmodel.toString(),ex);
									}
									final LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
									final Collection<Item> itemsList = itemsMap.values();
									for(Item item : itemsList) {
										fieldMap.put(item.getId(), item.asField());
									}
									currentModel.setFields(fieldMap);
									try {
										final IModel mo = (Model)(RowInputmodel.getClass().newInstance());
										mo.setModel(currentModel);
										mo.setSessionId(this.sessionId);
										models.add(mo);
									} catch (Exception e) {
										MdLog.logError(RowInputmodel.toString(), e);
										// A failure to create the wrapping model ends the whole
										// lookup with null.
										return null;
									}   
								}  
							} catch (Exception e) {
								// A failure while building rows, like an empty row list, turns
								// into a single placeholder proposal.
								models = null;
							}
						} else {
							models = null;
						}
					}
				}
			}
		}
		// The middleware reply is stored even when it carries no rows.
		proposalData.setOperation(inOperation);
		if (models == null) {
			final IContentProposal[] ep = new EmptyProposal[1];
			if (errorMessage != null) {
				ep[0] = new EmptyProposal(errorMessage);
			} else {
				ep[0] = new EmptyProposal();
			}
			proposalData.setProposals(ep);
		} else {
			proposalData.setProposals(models.toArray(new IContentProposal[models.size()]));
		}
		return proposalData;
	}

}
