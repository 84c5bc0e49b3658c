/*
 * Holds the string keys, request codes, path and file-name pieces, icon paths, shared images,
 * small lookup lists and prebuilt Field values that the rest of the plugin compares against or
 * passes on. Classes either write MdConstants.X or implement the interface to use the names
 * unqualified. The String and int constants are compile-time constants copied into each class that
 * uses them, so changing a value means recompiling every user, and reading one does not initialize
 * the interface. The first read of any other field (a list, descriptor, image, Field or byte
 * array) runs all of those initializers once, in textual order, and every caller then shares the
 * same objects.
 */
package com.md.mdcms;

import com.md.mdcms.model.CommandExpression;
import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.JoinFieldsInFile;
import com.md.mdcms.model.KeyInFile;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdxrefObject;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Procedure;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.ScriptExpression;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * The suppression covers the whole interface body, so deprecation warnings raised by any
 * initializer below are hidden; it has no effect on classes that implement or reference the
 * interface.
 */
@SuppressWarnings("deprecation")
public interface MdConstants {
		
	/**
	 * View ids are written here as literal strings, so renaming one of these view classes does not
	 * update this list, unlike the lists below that are built from .class. Arrays.asList gives a
	 * fixed-size list backed by its array: add or remove throw UnsupportedOperationException, and
	 * set changes the list for every caller. The same holds for every list in this interface.
	 */
	List<String> VIEWS_TO_REFRESH_WITH_STATUS = Arrays.asList("com.md.mdcms.views.MdProjectView","com.md.mdcms.views.MdTaskView","com.md.mdcms.views.MdSubtaskView");
	/**
	 * This list, unlike the ones after it, uses getName, which gives fully qualified names such as
	 * com.md.mdcms.model.KeyInFile. A membership test must pass a fully qualified name too,
	 * because a simple name such as KeyInFile is not found. MdxrefSource appears here in full form
	 * and in simple form in lists below.
	 */
	List<String> VIEWS_WITHOUT_VIEW_EDIT_CONTEXT = Arrays.asList(FieldsInFile.class.getName(), KeyInFile.class.getName(), JoinFieldsInFile.class.getName(), CopybookUsed.class.getName(), Procedure.class.getName(),MdxrefSource.class.getName());
	/**
	 * getSimpleName drops the package, so a test such as contains(obj.getClass().getSimpleName())
	 * matches by short name only, and two classes with the same short name in different packages
	 * would both match. Renaming a model class updates this list automatically.
	 */
	List<String> CLASS_WITH_SRCICO = Arrays.asList(MdObject.class.getSimpleName(), Project.class.getSimpleName(), RFP.class.getSimpleName(), Task.class.getSimpleName(), Subtask.class.getSimpleName());
	/**
	 * Neither IH nor IHObject is in CLASS_WITH_SRCICO, so a caller that checks both lists can
	 * apply its extra test only to these two.
	 */
	List<String> CLASS_WITH_SRCICO_ON_CONDITION = Arrays.asList(IH.class.getSimpleName(), IHObject.class.getSimpleName());
	/**
	 * Holds the single simple name MdxrefSource, which is also in VIEW_OBJECT_WITH_FAVOURITES but
	 * in neither SRCICO list.
	 */
	List<String> CLASS_WITH_COMPICO = Arrays.asList(MdxrefSource.class.getSimpleName());
	/**
	 * Holds seven simple names: the five from CLASS_WITH_SRCICO plus IHObject and ObjectHistory.
	 * Every entry is also in VIEW_OBJECT_WITH_FAVOURITES, so that list is a superset of this one.
	 */
	List<String> CLASS_WITH_SRCICO_FAVOURITES = Arrays.asList(MdObject.class.getSimpleName(), Project.class.getSimpleName(), Task.class.getSimpleName(), Subtask.class.getSimpleName(),RFP.class.getSimpleName(),IHObject.class.getSimpleName(),ObjectHistory.class.getSimpleName());
	/**
	 * Holds nine simple names. Compared with CLASS_WITH_SRCICO_FAVOURITES it adds MdxrefObject and
	 * MdxrefSource.
	 */
	List<String> VIEW_OBJECT_WITH_FAVOURITES = Arrays.asList(MdObject.class.getSimpleName(),Project.class.getSimpleName(),Task.class.getSimpleName(),Subtask.class.getSimpleName(),MdxrefObject.class.getSimpleName(),RFP.class.getSimpleName(),IHObject.class.getSimpleName(),MdxrefSource.class.getSimpleName(),ObjectHistory.class.getSimpleName());
	/**
	 * These three keys hold their own names as values, like most keys in this interface, so a
	 * logged value points straight at its constant.
	 */
	String SVN_TO_REVISION = "SVN_TO_REVISION";
	String SVN_TO_NEWEST_REVISION = "SVN_TO_NEWEST_REVISION";
	String GIT_INDEXED = "GIT_INDEXED";
	/**
	 * This is the id of the Eclipse platform's default text editor, in the form passed to
	 * workbench calls that open an editor by id.
	 */
	String DEFAULT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor";
	/**
	 * These are simple names, so a match needs getSimpleName rather than getName.
	 */
	List<String> CONTENT_ASSIST_INSERT_OBJECTS = Arrays.asList(CommandExpression.class.getSimpleName(),ScriptExpression.class.getSimpleName());
	/**
	 * Copies SWT.SHIFT, itself a compile-time int constant, so the value is inlined into users
	 * just as the strings are. It is a modifier mask bit, tested with a bitwise and against an
	 * event's state mask, for example (e.stateMask & shiftKeyCode) != 0.
	 */
	int shiftKeyCode = SWT.SHIFT; 
	int maxAttachmentFileLength = 80;
	
	/**
	 * Unlike most keys here, the value differs from the name. A comparison must use the value
	 * Application, and equals is case-sensitive.
	 */
	String noKeyObjects = "Application";
	String EMPTY_STRING = "";
	String EQUALS_SIGN = "=";
	/**
	 * BLANK, BLANK_4 (four spaces) and TABULATOR are distinct whitespace strings. trim() removes
	 * all of them, so a comparison after trimming cannot tell them apart.
	 */
	String BLANK = " ";
	String BLANK_4 = "    ";
	/**
	 * DOT, and below it QUESTION_MARK, PLUS and STAR, are regular-expression metacharacters. For
	 * example, "a.b".split(DOT) matches every character and returns an empty array. Methods that
	 * take a regex therefore need Pattern.quote(DOT) or an escaped form.
	 */
	String DOT = ".";
	String TABULATOR = "\t";
	String SEMIKOLON = ";";
	/**
	 * This delimiter is five characters and has no regex metacharacters. A value joined with ##;##
	 * splits back apart only where that exact run occurs, so a lone semicolon inside a value
	 * survives split(DELEMITER_SPECIAL).
	 */
	String DELEMITER_SPECIAL = "##;##";
	/**
	 * When : is swapped out with replace(COLON, COLON_SUBSTITUTE), a:b becomes a#COLON#b, and the
	 * reverse replace gives a:b again. The round trip is exact only if the text never already
	 * contained the substitute; SLASH_SUBSTITUTE behaves the same way for /.
	 */
	String SLASH_SUBSTITUTE = "#@#@";
	String COLON = ":";
	String COLON_SUBSTITUTE = "#COLON#";
	String COMMA  = ",";
	/**
	 * QUESTION_MARK is a regex metacharacter like DOT, whereas COMMA and SEMIKOLON are not, so
	 * split treats them as literals.
	 */
	String QUESTION_MARK  = "?";
	
	String CHILD = "CHILD";
	/**
	 * The lower- and camel-case values here (decoration, fieldId, fieldName and so on) differ from
	 * the upper-case keys elsewhere. equals is case-sensitive, so FIELDID matches fieldId but not
	 * FIELDID.
	 */
	String decoration = "decoration";
	String EQUALS = "EQUALS";
	String FIELDID= "fieldId";
	String FIELDNAME = "fieldName";
	String FIELDLABEL = "fieldLabel";
	String FIELDTYPE = "fieldType";
	String TOOLITEM = "toolItem";
	String TOOLITEMUSER = "toolItemUser";
	String TOOLITEMURL = "toolItemUrl";
	String TOOLITEMCA = "toolItemCa";
	
	String OBJECTNAME = "ObjectName";
	String GREATER = "GREATER";
	String NOVALUE = "NOVALUE";
	String SERR = "SERR";
	/**
	 * PASSWORD, TOKEN and PASSPHRASE are lower case. PASSWORD_FIELDS near the end reuses PASSWORD
	 * and PASSPHRASE but not TOKEN, so changing their case changes which ids that list recognises.
	 */
	String PASSWORD  = "password";
	String TOKEN  = "token";
	String PASSPHRASE = "passphrase";
	
	String LABEL = "Label";
	String LISTLABEL = "LISTLABEL";
	String TEXT = "Text";
	String COMPOSITE = "Composite";
	/**
	 * OPTION_ ends in an underscore, so joined as a prefix it gives, for example, OPTION_ + LIST =
	 * OPTION_LIST.
	 */
	String OPTION_ = "OPTION_";
	String FILLER = "FILLER";
	String FOR = "for";
	
	/**
	 * WINDOWS is mixed case and WINDOW is upper case; despite the shared stem they are separate
	 * keys.
	 */
	String WINDOWS = "Windows";
	String WINDOW = "WINDOW";
	String EXIT = "EXIT";
	
	String COMBOID = "COMBOID";
	String CONTENT_PROPOSAL_LISTENER = "contentProposalListener";
	String CONTENT_PROPOSAL_ADAPTER = "contentProposalAdapter";
	/**
	 * These three values are camel case, so they can never collide with the upper-case keys when
	 * both kinds share one map.
	 */
	String CONTENT_PROPOSALS = "contentProposals";
	
	String LABEL_FILTERS = "Filters";
	
	String SEPARATOR = "separator";
	String SEPARATOR_LINE  = "--------------";
	
	/**
	 * Each STAR_ value spells out its leading asterisk, so STAR + "PGM" equals STAR_PGM. As with
	 * DOT, the asterisk must be quoted before any regex use.
	 */
	String STAR_DELETE = "*DELETE";
	String STAR_FOLDER = "*FOLDER";
	String STAR_LOCAL  = "*LOCAL";
	String STAR_PGM  = "*PGM";
	String STAR_RECOMPIlE = "*RECOMPILE";
	String STAR_SRVPGM  = "*SRVPGM";
	/**
	 * The bare asterisk is joined with other keys at run time; FIELD_ACTION_OPTION near the end
	 * builds STAR + OPTLIST to get *OPTLIST.
	 */
	String STAR = "*";
	String STAR_ALL = "*ALL";
	String STAR_IFS = "*IFS";
	String STAR_SVN  = "*SVN";
	String STAR_GIT = "*GIT";
	String STAR_PIPE = "*PIPE";
	String STAR_REMOTE = "*REMOTE";
	String STAR_LIBGET = "*LIBGET";
	String STAR_LIBL = "*LIBL";
	String STAR_SRCGET = "*SRCGET";
	String STAR_FILE = "*FILE";
	String STAR_NONE = "*NONE";
	String STAR_DDLEDIT = "*DDLEDIT";
	String STAR_DDLVIEW = "*DDLVIEW";
	String STAR_DTAGRP = "*DTAGRP";
	String STAR_DUMMY = "*DUMMY";
	String STAR_MSGD = "*MSGD";
	String STAR_SOURCE = "*SOURCE";
	String STAR_RRN = "*RRN";
	String STAR_BNDDIR = "*BNDDIR";
	String STAR_CMD = "*CMD";
	String STAR_MENU = "*MENU";
	String STAR_MODULE = "*MODULE";
	
	/**
	 * Unlike the STAR_ values, this one is lower case and enclosed in asterisks, and a startsWith
	 * test against it is case-sensitive.
	 */
	String START_GEN_STAR = "*gen*";
	
	String GETDDLIST = "GETDDLIST";
	String GETTABLE = "GETTABLE";
	String TABLE = "TABLE";
	
	/**
	 * These values use a hyphen where the constant names use an underscore.
	 */
	String PF_SRC = "PF-SRC";
	String PF_DTA = "PF-DTA";
	/**
	 * CBLLE, CLE, CLLE and RPGLE are reused in enabledDebuggerObjectAttributes near the end, so
	 * editing any of them changes that list too.
	 */
	String CBLLE = "CBLLE";
	String CLE = "CLE";
	String CLLE = "CLLE";
	String RPGLE = "RPGLE";
	String TEMP = "TEMP";
	
	/**
	 * ASCENDING and DESCENDING share their one-letter values with ARCHIVE_OBJECT, CONSTANT_A and
	 * CONSTANT_D, so a value on its own cannot tell which constant produced it.
	 */
	String ASCENDING =  "A";
	String DESCENDING = "D";	
	
	String FLDS = "FLDS";
	String BASIC = "BASIC";
	/**
	 * ALL, All and all differ only in case: equals keeps them apart, while equalsIgnoreCase treats
	 * all three as the same.
	 */
	String ALL = "ALL"; 
	String All = "All"; 
	String all = "all"; 

	String SRC = "SRC"; 
	String XRF = "XRF"; 
	String XA = "XA"; 
	/**
	 * None is mixed case and differs under equals from NONE, which is declared with the log
	 * levels.
	 */
	String None = "None"; 
	
	/**
	 * TEXT_Files and TEXT_FILES differ only in case, like ALL, All and all above.
	 */
	String TEXT_Files = "Files";
	String TEXT_FILES = "FILES";
	String Directories = "Directories";
	/**
	 * The value is CURR_LIST_SIZE, which is shorter than the constant name.
	 */
	String CURRENT_LIST_SIZE = "CURR_LIST_SIZE";
	/**
	 * The value ends in a colon and a space, so appending a word x gives Check: x with no extra
	 * spacing needed.
	 */
	String Check = "Check: ";
	String _test = "_test"; 
	String select_all = "select all";
	
	String ARCHIVE_OBJECT = "A";
	String REMOTE_OBJECT = "R";
	String WORKSPACE_OBJECT = "W";
	String IFS_OBJECT = "I";
	
	/**
	 * These are bare one- and two-letter values, and several equal other constants; for example,
	 * CONSTANT_F equals CHARACTER_F.
	 */
	String CONSTANT_A = "A";
	String CONSTANT_B = "B";
	String CONSTANT_C = "C";	
	String CONSTANT_D = "D";
	String CONSTANT_F = "F";
	String CONSTANT_FA = "FA";
	String CONSTANT_FAS = "FAS";
	String CONSTANT_I = "I";
	String CONSTANT_K = "K";
	String CONSTANT_L = "L";
	String CONSTANT_M = "M";
	String CONSTANT_MO = "MO";
	String CONSTANT_DATA_M  = "DATA_M";
	String CONSTANT_N = "N";
	String CONSTANT_P = "P";
	String CONSTANT_R = "R";
	String CONSTANT_S = "S";
	String CONSTANT_T = "T";
	String CONSTANT_U = "U";
	String CONSTANT_V = "V";
	
	/**
	 * The two-digit codes keep a leading zero so they compare correctly as text: "09" sorts before
	 * "10", which "9" would not. C05, declared later, repeats the value of ZERO_FIVE.
	 */
	String ZERO  = "0";
	String ZERO_ZERO = "00";
	String ZERO_ONE = "01";
	String ONE  = "1";
	String ZERO_TWO  = "02";
	String ZERO_THREE  = "03";
	String ZERO_FOUR  = "04";
	String ZERO_FIVE  = "05";
	String ZERO_NINE = "09";

	/**
	 * _SAVE starts with an underscore, so base + _SAVE builds keys such as MDOBJT + _SAVE =
	 * MDOBJT_SAVE, equal to the MDOBJT_SAVE constant declared further down.
	 */
	String _SAVE = "_SAVE";
	String IC = "IC";
	
	String PLUS = "+";
	String MINUS = "-";
	
	/**
	 * Each extension starts with a dot, so name + FILTER_FILE_EXTENSION gives, for example,
	 * x.filter, and an endsWith check must include the dot.
	 */
	String FAVOURITES_FILE_EXTENSION = ".favourites";
	String FILTER_FILE_EXTENSION = ".filter";
	String ORDER_FILE_EXTENSTION = ".order";
	String DEFAULT_FIELD_VALUE_EXTENSION = ".default";
	String GIT_FILE_EXTENSION = ".git";
	String SSH_PUB_KEY_FILE_EXTENSION = ".pub";
	String LOG_EXT = ".log";
	
	/**
	 * NONE through FATAL are upper case, while INFORMATION, WARNING and ERRORM below are
	 * mixed-case words, so ERROR and ERRORM are different strings.
	 */
	String NONE = "NONE";
	String DEBUG = "DEBUG";
	String INFO = "INFO";
	String WARN = "WARN";
	String ERROR = "ERROR";
	String FATAL = "FATAL";

	String INFORMATION = "Information";
	String WARNING = "Warning";
	String ERRORM = "Error";
	
	String ACTIVE = "ACTIVE";
	String CAPTION = "CAPTION";
	/**
	 * CATYPE and CI hold lower-case values among the upper-case keys around them.
	 */
	String CATYPE = "catype";
	String CI = "ci";
	String CODE = "CODE";
	String CONTENTASSIST = "contentAssist";
	/**
	 * C05 holds the same two-digit string as ZERO_FIVE.
	 */
	String C05 = "05";
	String DECIMALS = "decimals";
	String DEFINED= "DEFINED";
	String DIR = "DIR";
	String FILE= "FILE";	
	String FILTERS = "FILTERS";	
	String EDITSRC = "EDITSRC";	
	String ARCSRC = "ARCSRC";	
	String EMPTY = "EMPTY";
	String EXCEPTION = "EXCEPTION";
	/**
	 * The value is three characters: an underscore, a hyphen and an underscore.
	 */
	String FILLER_MINUS = "_-_";
	String MAXLENGTH = "maxlength";
	String MEMBER = "MEMBER";
	String MODEL = "model";
	String OPERATION = "operation";
	String PROVIDER = "provider";
	String SUBOBJ = "SUBOBJ";
	String TYPE = "TYPE";
	String SESSIONID = "SESSIONID";
	String MODELFORPROPOSAL = "MODELFORPROPOSAL";
	String MOREROWS = "MOREROWS";
	String DATETIME = "DATETIME";
	String NICKNAME = "NICKNAME";
	String LOCATION = "LOCATION";
	String SEVERITY = "SEVERITY";
	String MESSAGE = "MESSAGE";
	String SUPPRESSED = "SUPPRESSED";
	String KEYVALUES = "KEYVALUES";
	String FILTERVALUES = "FILTERVALUES";
	String DATEINTERN = "DATEINTERN";
	String TIMEINTERN = "TIMEINTERN";
	String COLNAM = "COLNAM";
	/**
	 * As date-time patterns, HH is the 24-hour field, so 14:05:09 formats as 140509, and yyyyMMdd
	 * gives eight digits with no separators. Each value equals its constant name.
	 */
	String HHmmss = "HHmmss";
	String yyyyMMdd = "yyyyMMdd";
	String DATMIN = "DATMIN";
	String DATMAX = "DATMAX";
	/**
	 * The value starts with a blank, so a number followed by KB reads 12 KB.
	 */
	String KB = " KB";
	
	/**
	 * Two ids are joined by a comma with no spaces, so the value equals MDNPROJ + COMMA + MDPROJ,
	 * and split(COMMA) yields exactly the MDNPROJ and MDPROJ values declared below. The task and
	 * subtask strings follow the same form.
	 */
	String PROJECT_FIELD_NAMES = "MDNPROJ,MDPROJ"; //identify a field which is used as project field
	String SUBTASK_FIELD_NAMES = "MDNSTSK,MDSTSK"; //identify a field which is used as subtask field
	String TASK_FIELD_NAMES = "MDNTASK,MDTASK"; //identify a field which is used as task field
	String ALLUSR = "ALLUSR";	
	String ALWADD = "ALWADD";	
	String ALWDEL = "ALWDEL";
	String ATTRCMD = "ATTRCMD";
	String ATTDIR = "ATTDIR";
	String CPYOBJ = "CPYOBJ";
	String CPYONLY = "CPYONLY";
	String CRTFLR = "CRTFLR";
	String CMPPTH = "CMPPTH";
	
	String DQTADR = "DQTADR";
	String DQSOOO = "DQSOOO";
	
	String ENTPHS = "ENTPHS";
	String ERRFND = "ERRFND";
	String ERRROW = "ERRROW";
	String EXIMP  = "EXIMP";
	String EXTRID = "EXTRID";
	/**
	 * The ADD-prefixed keys are the base key with ADD in front; for example, ADD + EXTRID equals
	 * ADDEXTRID, and the same holds for ADDEXTTYP, ADDOBJLIB and ADDOBJNAM.
	 */
	String ADDEXTRID = "ADDEXTRID";
	String EXTTYP = "EXTTYP";
	String REPTYP = "REPTYP";
	String ADDEXTTYP = "ADDEXTTYP";
	String GITBRN = "GITBRN";
	String MDRSVR = "MDRSVR";
	String MDPSID = "MDPSID";
	String MDFSID = "MDFSID";
	String FRSVR = "FRSVR";
	String FPSID = "FPSID";
	String FFSID = "FFSID";
	String ILRSVR = "ILRSVR";
	String MDADDR = "MDADDR";
	String SVRTYP = "SVRTYP";
	/**
	 * SVRTYP_SAVE equals SVRTYP + _SAVE, the pattern shared by every _SAVE key.
	 */
	String SVRTYP_SAVE = "SVRTYP_SAVE";
	String SVRMTD = "SVRMTD";
	String MDORGN = "MDORGN";
	String MDOPRJ = "MDOPRJ";
	String MDWITT = "MDWITT";
	
	String ENTFRM = "ENTFRM";
	String EADR = "EADR";
	
	String FCRST = "FCRST";
	String FEGRP = "FEGRP";
	String FEUSR = "FEUSR";
	String FTRNF = "FTRNF";
	String FRID = "FRID";
	String FETYP = "FETYP";
	String FRTYP = "FRTYP";
	String FCFLDT = "FCFLDT";
	String FCFLDP = "FCFLDP";
	String FCVAL = "FCVAL";
	
	String KEYTYP = "KEYTYP";
	String KEYRID = "KEYRID";
	String KEYPTH = "KEYPTH";
	
	String LCLNAM = "LCLNAM";
	String LCKREQN = "LCKREQN";
	
	String LOCNR = "LOCNR";
	String LOCID = "LOCID";
	String LOCDSC = "LOCDSC";
	String LOCTYP = "LOCTYP";
	
	String LNKFLOC = "LNKFLOC";
	String LNKFLVL = "LNKFLVL";
	String LNKTLOC = "LNKTLOC";
	String LNKTLVL = "LNKTLVL";
	String LNKTYP = "LNKTYP";
	
	String LVLLOC = "LVLLOC";
	String LVLNR = "LVLNR";
	String LVLDSC = "LVLDSC";	
	String LVLCOL = "LVLCOL";
	String LVLROW = "LVLROW";
	String LVLTYP = "LVLTYP";
	
	String SFLLNK = "SFLLNK";
	String SFLLOC = "SFLLOC";
	String SFLLVL = "SFLLVL";
	
	String MADSC = "MADSC";
	String MDAGP = "MDAGP";
	String MHAGP = "MHAGP";
	String MDCCSD = "MDCCSD";
	String MDFUN = "MDFUN";
	String MHINTS = "MHINTS";
	String MHISTS = "MHISTS";
	String MOREMSG = "MOREMSG";
	String MORE = "MORE";
	
	String MDLINE = "MDLINE";
	String RTLINE = "RTLINE";
	String MDLBRK = "MDLBRK";
	String MDFLVL = "MDFLVL";	
	String MDOFLT = "MDOFLT";
	String MDOPTT = "MDOPTT";
	String MDRSTS = "MDRSTS";
	String MTAGP = "MTAGP";
	
	String MDOLOC = "MDOLOC";
	String MDPRLV = "MDPRLV";
	String MDPVAL = "MDPVAL";
	String MDCMTN = "MDCMTN";
	String ILRRDB = "ILRRDB";
	String DTAGRP = "DTAGRP";
	
	String LNKATR = "LNKATR";
	
	String MDSCR = "MDSCR";
	/**
	 * MDSCRN holds MDSRCN, the same string as the MDSRCN constant further down, so both names
	 * select the same key.
	 */
	String MDSCRN = "MDSRCN";
	String MDOVRE = "MDOVRE";
	String MDDIFF = "MDDIFF";
	
	String MDBSTS = "MDBSTS";	
	String CNFTYP = "CNFTYP";	
	String CNFLIB = "CNFLIB";	
	String MDILIB = "MDILIB";	
	String MDISFL = "MDISFL";	
	String MDIMBR = "MDIMBR";
	
	String MDLLIB = "MDLLIB";	
	String MDLSFL = "MDLSFL";	
	String MDLMBR = "MDLMBR";
	
	String MDDSTQ = "MDDSTQ";
	
	String MDLVL = "MDLVL";
	String MTLVL = "MTLVL";
	String MLDSC = "MLDSC";
	
	String MDATTN = "MDATTN";
	String MDLNKT = "MDLNKT";
	
	String MDWILD = "MDWILD";
	
	String MDIMPL = "MDIMPL";
	String MHLVL = "MHLVL";
	
	String MLNLVL = "MLNLVL";
	String MLBLVL = "MLBLVL";
	
	String MDRFP = "MDRFP";
	/**
	 * MDRFP0 and the numbered keys further down are a base key with a digit appended; for example,
	 * MDCFLD + "1" equals MDCFLD1.
	 */
	String MDRFP0 = "MDRFP0";
	String MDFLNK = "MDFLNK";
	String NEWRFP = "NEWRFP";
	String MHRFP = "MHRFP";
	String MHDSC = "MHDSC";
	String MDCOND = "MDCOND";
	String MDINTS = "MDINTS";
	String MHTRFP = "MHTRFP";
	
	String MDBCHN = "MDBCHN";
	
	String MORLOC = "MORLOC";

	
	String MDSTS = "MDSTS";
	String NEWSTS = "NEWSTS";
	String OLDSTS = "OLDSTS";
	String MDCSTS = "MDCSTS";
	String MDPATH = "MDPATH";
	String MDKEY  = "MDKEY";
	String MSROOT = "MSROOT";
	String MSSCRF = "MSSCRF";
	String MSSCRP = "MSSCRP";
	String MSSCRV = "MSSCRV";
	String MDEXCP = "MDEXCP";
	String OLEXCP = "OLEXCP";
	
	String IMPSVR = "IMPSVR";
	String ILSRVD = "ILSRVD";
	String IMPFLR = "IMPFLR";
	String IMPLIB = "IMPLIB";
	String ENTMSG = "ENTMSG";
	String ENTLNK = "ENTLNK";
	String MDRLOC = "MDRLOC";
	String MSRLOC = "MSRLOC";
	String MDPRRL = "MDPRRL";
	String MDASSIST = "MDASSIST";
	String MDDIRF = "MDDIRF";
	String MDOBJN = "MDOBJN";
	String MDOBJL = "MDOBJL";
	String MDREFO = "MDREFO";
	String MDSYSA = "MDSYSA";
	String MDOLIB = "MDOLIB";
	String MDLAGP = "MDLAGP";
	String GITOBJID = "GITOBJID";
	String MDFLDN = "MDFLDN";
	String OLFLDN = "OLFLDN";
	String MDFLDL = "MDFLDL";
	String MDFLDD = "MDFLDD";
	String MDPRJT = "MDPRJT";
	String MDPRJTD= "MDPRJTD";
	String MDBNDT = "MDBNDT";
	String MDPEP  = "MDPEP";
	String MDFNAM = "MDFNAM";
	String MDFLIB = "MDFLIB";
	String MDLIB  = "MDLIB";
	String MDTFIL = "MDTFIL";
	String MDOBJT = "MDOBJT";
	/**
	 * Like the other _SAVE keys, this equals its base key plus _SAVE.
	 */
	String MDOBJT_SAVE = "MDOBJT_SAVE";
	String MDOBJD = "MDOBJD";
	String MDRSN = "MDRSN";
	String MDFOLB = "MDFOLB";
	
	String MDURL = "MDURL";
	String MDRUSR = "MDRUSR";
	String MDPWD1 = "MDPWD1";
	String MOTPCD = "MOTPCD";
	String MDRID = "MDRID";
	String MDREPT = "MDREPT";
	
	String MDFLDV = "MDFLDV";
	String MDFLDV2 = "MDFLDV2";
	String MDFLDV3 = "MDFLDV3";
	String MDRACT = "MDRACT";
	String MDFLDT = "MDFLDT";
	
	String FSFIL = "FSFIL";
	String FSLIB = "FSLIB";
	String FFILN = "FFILN";
	
	String SFLBRN = "SFLBRN";
	String BRNNAM = "BRNNAM";
	
	String MTCMDT = "MTCMDT";
	String MTCCMD = "MTCCMD";
	String MDCMDS = "MDCMDS";
	
	String MTSEQ = "MTSEQ";
	
	String GITAUT = "GITAUT";
	String SVNAUT = "SVNAUT";
	
	String MDNPWD = "MDNPWD";
	String MDPWDE = "MDPWDE";
	String PRIPTH = "PRIPTH";
	String PUBPTH = "PUBPTH";
	String SECRET = "SECRET";
	String MDPHRE = "MDPHRE";
	String NEWKEYS = "NEWKEYS";
	String NEWPHR = "NEWPHR";
	String SSHKEYE = "SSHKEYE";
	
	String MDPIPE = "MDPIPE";
	String NEWAUT = "NEWAUT";
	String MDRFPP = "MDRFPP";
	String GITTYP = "GITTYP";
	String GTTYPE = "GTTYPE";
	
	/**
	 * Together with MDPROJ, MDTASK and MDSTSK below, these are the ids listed in the comma-joined
	 * _FIELD_NAMES strings above. MDNPROJ, MDNTASK and MDNSTSK are also in BUTTON_FIELD_ID.
	 */
	String MDNPROJ = "MDNPROJ";
	String MDNTASK = "MDNTASK";
	String MDNSTSK = "MDNSTSK";
	
	String MDTYPE = "MDTYPE";
	String MDCMTD = "MDCMTD";
	String MDCMTT = "MDCMTT";
	String MDREV  = "MDREV";
	String MDREVN  = "MDREVN";
	String MMPRJT = "MMPRJT";
	String PROJ = "PROJ";
	String TASK = "TASK";
	String STSK = "STSK";
	String MDPROJ = "MDPROJ";
	/**
	 * Here the _SAVE variants sit next to their base keys (MDPROJ, MDGRP, MDAGRP, MDTSTG, MDTASK),
	 * and each equals base + _SAVE.
	 */
	String MDPROJ_SAVE = "MDPROJ_SAVE";
	String MDPROJD = "MDPROJD";
	String NEWPRJ = "NEWPRJ";
	String MDLPRJ = "MDLPRJ";
	String MDLTSK = "MDLTSK";
	String MDLSTK = "MDLSTK";
	String MMDSC = "MMDSC";
	String MDDSC = "MDDSC";
	String MDGRP = "MDGRP";
	String MDGRP_SAVE = "MDGRP_SAVE";
	String MDAGRP = "MDAGRP";
	String MDAGRP_SAVE = "MDAGRP_SAVE";
	String MDTSTG = "MDTSTG";
	String MDTSTG_SAVE = "MDTSTG_SAVE";
	String MDTASK = "MDTASK";
	String MDTASK_SAVE = "MDTASK_SAVE";
	String MDSTSK = "MDSTSK";
	
	String MDGRPT = "MDGRPT";
	String ILGRPT = "ILGRPT";

	/**
	 * MMASSN and MMCUSR, like MMUSER below, are members of REQUESTER_FIELD_ID.
	 */
	String MMAGRP = "MMAGRP";
	String MMAGRP_SAVE = "MMAGRP_SAVE";
	String MMASSN = "MMASSN";
	String MMASSN_SAVE = "MMASSN_SAVE";
	String MMCUSR = "MMCUSR";

	String MDTSKT = "MDTSKT";
	String MDDATE = "MDDATE";
	String MDTIME = "MDTIME";
	String MDFILE = "MDFILE";	
	String MDSTAT = "MDSTAT";
	String OLSTAT = "OLSTAT";	
	String MDUPD = "MDUPD";
	String OLUPD = "OLUPD";
	String MDSTSN = "MDSTSN";
	String OLSTSN = "OLSTSN";
	String MDINT = "MDINT";
	String OLINT = "OLINT";
	String MDASSR = "MDASSR";
	String MDASSF = "MDASSF";
	String MDDOBJ = "MDDOBJ";	
	String MDDATI = "MDDATI";
	String MDTIMI = "MDTIMI";	
	
	String FTSKT = "FTSKT";
	String FOBJL = "FOBJL";
	String FFILL = "FFILL";
	String MDTSKS = "MDTSKS";
	String MMSTS = "MMSTS";	
	String MDFLD = "MDFLD";
	String MDFLD1 = "MDFLD1";
	String MDFLD2 = "MDFLD2";
	String MDFLD3 = "MDFLD3";
	String MDREQN = "MDREQN";
	
	/**
	 * MDCFLD, MDCSTR and MDCVAL each have a plain key plus variants ending in 0, 1 and 2, so a
	 * loop can build them as base + i for i from 0 to 2.
	 */
	String MDCFLD = "MDCFLD";
	String MDCFLD0 = "MDCFLD0";
	String MDCFLD1 = "MDCFLD1";
	String MDCFLD2 = "MDCFLD2";
	
	String MDCSTR = "MDCSTR";
	String MDCSTR0 = "MDCSTR0";
	String MDCSTR1 = "MDCSTR1";
	String MDCSTR2 = "MDCSTR2";
	
	String MDCVAL = "MDCVAL";
	String MDCVAL0 = "MDCVAL0";
	String MDCVAL1 = "MDCVAL1";
	String MDCVAL2 = "MDCVAL2";
	String MDVAL = "MDVAL";
	
	/**
	 * MDUSER, MMUSER and the MDAUSR and MDTSTU keys below are all in REQUESTER_FIELD_ID; MSUSER,
	 * OLUSER and MDREQU are not.
	 */
	String MDUSER = "MDUSER";
	String OLUSER = "OLUSER";
	String MSUSER = "MSUSER";
	String MMUSER = "MMUSER";
	String MDREQU = "MDREQU";
	
	String MDAUSR = "MDAUSR";
	String MDAUSR_SAVE = "MDAUSR_SAVE";
	String MDAUSER = "MDAUSER";
	
	String MDTSTU = "MDTSTU";
	String MDTSTU_SAVE = "MDTSTU_SAVE";
	
	String MDOBJA = "MDOBJA";	
	String MDOBJA_SAVE = "MDOBJA_SAVE";	
	String MTOBJA = "MTOBJA";
	String MDSYSO = "MDSYSO";	
	String MDMBR = "MDMBR";	
	String MDRDB = "MDRDB";
	
	String MAPPTH = "MAPPTH";
	String MDAUTU = "MDAUTU";
	String MDCONF = "MDCONF";
	String MDDFTT = "MDDFTT";
	String MDFVAL = "MDFVAL";	
	String MMTCNT = "MMTCNT";
	String MDCMDT = "MDCMDT";
	String MDLATR = "MDLATR";
	String MDPIPA = "MDPIPA";
	String MDFPTH = "MDFPTH";
	/**
	 * MDSIZE with OBJCNT, MDRCNT, MDRCPY, MDTCNT, MDMCNT, MDRPCT and MDRERR make up
	 * COLUMNS_TO_RIGHT_ALIGN at the end, and the first four of those also get thousands
	 * separators.
	 */
	String MDSIZE = "MDSIZE";
	
	String LSTMOD = "LSTMOD";
	String OBJCNT = "OBJCNT";
	String MDRCNT = "MDRCNT";
	String MDRCPY = "MDRCPY";
	String MDTCNT = "MDTCNT";
	String MDMCNT = "MDMCNT";
	String MDRPCT = "MDRPCT";
	String MDRERR = "MDRERR";	
	String MDREVF = "MDREVF";
	String MDREVT = "MDREVT";
	String MDNAME = "MDNAME";
	String MDMAIL = "MDMAIL";	
	String MDFSLB = "MDFSLB";
	String MDFSFL = "MDFSFL";	
	String MDSRCN = "MDSRCN";	
	String NEWATT = "NEWATT";	
	String OBJLIB = "OBJLIB";
	String ADDOBJLIB = "ADDOBJLIB";
	String FCPYL = "FCPYL";
	String REPLACE = "Replace";
	String SELECTION = "Selection";
	String SHWLOG = "SHWLOG";
	String SFLFLD = "SFLFLD";
	String GETPROJ = "GETPROJ";
	String GETTASK = "GETTASK";
	String GETSTSK = "GETSTSK";
	String SETPROJ = "SETPROJ";
	String SETTASK = "SETTASK";
	String SETSTSK = "SETSTSK";
	String SRCLIB = "SRCLIB";
	String SRCMBR = "SRCMBR";
	String SRCATR = "SRCATR";
	String CLNKOLST = "CLNKOLST";
	String DATYPE = "DATYPE";
	String DQRLOC = "DQRLOC";
	String MHRLOC = "MHRLOC";
	
	String  FRLOC = "FRLOC";
	String  FLOC = "FLOC";
	String  FGRP = "FGRP";
	
	String  ILDLVL = "ILDLVL";
	String  MHTLVL = "MHTLVL";
	String  DQTLVL = "DQTLVL";
	String  MHSSEQ = "MHSSEQ";
	String  MDTLVL = "MDTLVL";
	
	String SNDSTS = "SNDSTS";
	String DQSSTS = "DQSSTS";
	String MHLMBR = "MHLMBR";
	String STARTSWITH = "STARTSWITH";
	String  FRFP = "FRFP";
	String  FTRFP = "FTRFP";
	String  FFRFP = "FFRFP";
	String KRFP = "KRFP";
	
	String  FSTS = "FSTS";
	
	String  CMTICO = "CMTICO";
	String  SRCARC = "SRCARC";
	String  OBJCMD = "OBJCMD";	
	String MHSCR = "MHSCR";
	String MHTSTS = "MHTSTS";
	String MHCMD = "MHCMD";
	String  MHSNDS = "MHSNDS";
	String DQ = "DQ";
	String DQASSIST= "DQASSIST";
	String RLNAME = "RLNAME";
	String RLDBNM = "RLDBNM";
	String RLDSC = "RLDSC";	
	String DQRLOG = "DQRLOG";
	String RLKEY = "RLKEY";
	String RLTRN = "RLTRN";	
	String RLMDWF = "RLMDWF";
		
	String CFGPTH = "CFGPTH";
	String ATRSCR = "ATRSCR";
	String LVLLST = "LVLLST";
	String OBJALST = "OBJALST";
	String ATRCMD = "ATRCMD";
	String ATRPIPE = "ATRPIPE";
	String VIEWCMT = "VIEWCMT";
	
	String ATRLST = "ATRLST";
	String CMDALST = "CMDALST";
	String PIPELST = "PIPELST";
	
	String SCRALST = "SCRALST";
	
	String RCMDLST = "RCMDLST";
	String RSCRLST  = "RSCRLST";
	String SYNCLST = "SYNCLST";
	
	String LGRPLST = "LGRPLST";
	String SVCLLST = "SVCLLST";
	String RSRVLST = "RSRVLST";
	String PSRVLST = "PSRVLST";
	String GITCLST = "GITCLST";
	String GITLST = "GITLST";
	String SVNLST  = "SVNLST";
	String MBDYLST = "MBDYLST";
	
	String SCRPLST = "SCRPLST";
	String PHASLST = "PHASLST";
	String PRJTLST = "PRJTLST";
	String TSKTLST = "TSKTLST";
	String GRPTLST = "GRPTLST";
	String UGRPLST = "UGRPLST";
	String AGTLLST = "AGTLLST";
	String TSTSLST = "TSTSLST";
	String STSBLST = "STSBLST";
	String STSTLST = "STSTLST";
	String TFLDLST = "TFLDLST";
	String OBJATR = "OBJATR";
	String ILISFL = "ILISFL";
	String USRATR = "USRATR";
	String USRLIB = "USRLIB";
	String USRFIL = "USRFIL";
	String FSATR = "FSATR";
	String FILATR = "FILATR";
	String FILIB = "FILIB";
	String FTLIB = "FTLIB";
	String FTSLB = "FTSLB";
	String FILLIB = "FILLIB";
	String FLDTYP = "FLDTYP";
	String FISLB = "FISLB";
	String FISFL = "FISFL";
	String FSRCLB = "FSRCLB";
	String FSRCFL = "FSRCFL";
	String FSRCMB = "FSRCMB";
	String CMPLIB = "CMPLIB";
	String CMPFIL = "CMPFIL";
	
	String TSRCMB = "TSRCMB";
	String MDINCS = "MDINCS";
	String PIPEID = "PIPEID";
	String LFOLDR = "LFOLDR";
	String CREDID = "CREDID";
	String MDFREQ = "MDFREQ";
	String RFPLIB = "RFPLIB";
	String RFPFIL = "RFPFIL";
	String RFPFILVIEW = "RFPFILVIEW";
	String RFPFILEDIT = "RFPFILEDIT";
	String ROWEDT = "ROWEDT";
	String BRNFIL = "BRNFIL";
	String BRNFILVIEW = "BRNFILVIEW";
	String BRNLIB = "BRNLIB";
	String CMPSTS = "CMPSTS";
	String CMPSTSCOMP = "CMPSTSCOMP";
	
	
	String VIEWRFP	= "VIEWRFP";
	String EDITRFP	= "EDITRFP";
	String VIEWBRN	= "VIEWBRN";

	
	String RESSTS = "RESSTS";
	String REMOTECPY = "REMOTECPY";
	String FOLDER = "FOLDER";
	String FOLDERS = "FOLDERS";
	String FOLDERCPY = "FOLDERCPY";
	String GIT = "GIT";
	/**
	 * GitTag and GitBranch are mixed case, unlike the upper-case GIT next to them, so equals keeps
	 * them distinct from any upper-case spelling.
	 */
	String GitTag = "GitTag";
	String GitBranch = "GitBranch";
	String LIBRARY = "LIBRARY";
	String LOCAL = "LOCAL";
	String OBJECTS = "OBJECTS";	
	String ARCHIVED_OBJECT = "ARCHIVED_OBJECT";	
	String IFSOBJ = "IFSOBJ";	
	String REMOTE = "REMOTE";	
	String SOURCE = "SOURCE";
	String IFSSRC = "IFSSRC";
	String SVN = "SVN";
	String WORKSPACE = "WORKSPACE";
	String REASON = "REASON";
	String RMTACT = "RMTACT";
	String RFPSND = "RFPSND";
	String RFPRCV = "RFPRCV";
	String NEWFLR = "NEWFLR";
	String MDBASE = "MDBASE";
	String DEVFLR = "DEVFLR";
	String RPATH = "RPATH";
	String OBJTYP = "OBJTYP";	
	String ADDOBJTYP = "ADDOBJTYP";	

	String PRCUSG = "PRCUSG";
	String PRCNAM = "PRCNAM";	
	String DQOLIB = "DQOLIB";	
	String DQSAVF = "DQSAVF";	
	String DQIFSF = "DQIFSF";
	String SERVER = "SERVER";
	String SPECCA = "SPECCA";
	String SIDSEV = "SIDSEV";
	String SBMSID = "SBMSID";
	String ILILIB = "ILILIB";
	String ILISLB = "ILISLB";
	String CHKONLY = "CHKONLY";
	String REQRMT = "REQRMT";
	String OBJPTH = "OBJPTH";
	String TIMSTP = "TIMSTP";
	String SORT_TIMSTP = "SORT_TIMSTP";
	String FISIZE = "FISIZE";
	String FRMPTH = "FRMPTH";
	String FILSIZE = "FILSIZE";
	String FILSIZEKB = "FILSIZEKB";
	String ERRMSG = "ERRMSG";
	String MDDRSN = "MDDRSN";

	String CRTDAT = "CRTDAT";	
	String LOGERR = "LOGERR";
	String LOGFUN = "LOGFUN";
	String IGNROW = "IGNROW";
	String CHKIGN = "CHKIGN";
		
	String FDESC = "FDESC";
	String FNAME = "FNAME";
	String FDSC = "FDSC";
	String FTRN = "FTRN";	
	String FAGRP = "FAGRP";
	String FIGRP = "FIGRP";
	String GTREQ = "GTREQ";
	String NEWTOK = "NEWTOK";	
	String NEWTTK = "NEWTTK";
	String FTSKS = "FTSKS";
	String MDPRI = "MDPRI";	
	String FPRI = "FPRI";
	
	String MDDESC = "MDDESC";
	String MDFDSC = "MDFDSC";
	String MDDDLM = "MDDDLM";
	String MDFSTS = "MDFSTS";
	String MDTGTS = "MDTGTS";
	String MINVAL = "MINVAL";
	String MAXVAL = "MAXVAL";
		
	String GRPDSC = "GRPDSC";	
	String LPATH = "LPATH";
	String LPATHFULL = "LPATHFULL";
	String INCPTH = "INCPTH";
	String DQTRN = "DQTRN";
	String INCINA = "INCINA";
	String JTPATH = "JTPATH";
	String JTOBJ = "JTOBJ";
	String FSFILE = "FSFILE";
	String FSPATH = "FSPATH";	
	String GPUSER = "GPUSER";	
	String MDSSHF = "MDSSHF";
	String MDTLIB = "MDTLIB";
	String TSPATH = "TSPATH";
	String TFOLDR = "TFOLDR";
	String TSFILE = "TSFILE";	
	String EXTNAM = "EXTNAM";
	String ADDEXTNAM = "ADDEXTNAM";	
	String EXTPTH = "EXTPTH";
	String ADDEXTPTH = "ADDEXTPTH";
	String PTHPFX = "PTHPFX";
	String TSRCLB = "TSRCLB";
	String TSRCFL = "TSRCFL";
	String CNFFIL = "CNFFIL";

	String CMTPTH = "CMTPTH";
	String CMTOBJ = "CMTOBJ";
	String COMMIT = "COMMIT";	
	String UPDESC = "UPDESC";
	
	String RELPTH = "RELPTH";
	String EXTENS = "EXTENS";
	
	String REFXREF = "REFXREF";
	String CPYPATH = "CPYPATH";
	String SVNDIA = "SVNDIA";
	String GITDIA = "GITDIA";
	String GITTAGREQDIA = "GITTAGREQDIA";
	String GITTAGDIFFDIA = "GITTAGDIFFDIA";
	String ENTPTH = "ENTPTH";	
	String CPYPTH= "CPYPTH";
	String IGNORE = "IGNORE";
	String FILNTL = "FILNTL";
	
	String SRCICO = "SRCICO";
	String VIEWICO = "VIEWICO";	
	String COMPICO = "COMPICO";
	
	String GLOBALERR = "GLOBALERR";
	String RFPERR = "RFPERR";	
	String PROJERR = "PROJERR";	
	String PROGRESS = "PROGRESS";	
	String PHASE = "PHASE";	
	String TASKERR = "TASKERR";	
	String STSKERR = "STSKERR";	
	String ROWNR = "ROWNR";	
	String RECOPT = "RECOPT";	
	String ROWERR = "ROWERR";
	String ROWDONE = "ROWDONE";	
	String MODMSG  = "MODMSG";	
	String OBJREQ = "OBJREQ";
	String MODREQ = "MODREQ";	
	
	String SVRDSC = "SVRDSC";
	String MDRPST = "MDRPST";
	String STSSEV = "STSSEV";
	String MDDELS = "MDDELS";
	String MDDELO = "MDDELO";	
	String SELROW = "SELROW";
	String MSGTXT = "MSGTXT";
	String APPDSC = "APPDSC";	
	String APPDSCALL = "APPDSCALL";
	String APPVAL = "APPVAL";
	String APPVALALL = "APPVALALL";
	String APPLY = "APPLY";
	String APPLYALL = "APPLYALL";	
	String RECSEL = "RECSEL";
	
	String SYSNAM = "SYSNAM";
	String PTHNAM = "PTHNAM";
	String FILNAM = "FILNAM";
	
	String SRCC = "SRCC";
	String SRCCR = "SRCCR";
	String SRCCH = "SRCCH";
	String SRCCRD = "SRCCRD";
	String SRCCRT = "SRCCRT";
	String SRCCHD = "SRCCHD";
	String SRCCHT = "SRCCHT";
	String FLDNAM = "FLDNAM";
	
	String LIBTYP = "LIBTYP";
	String LIBNAM = "LIBNAM";
	String LIBGET = "LIBGET";
	String TOTHRS = "TOTHRS";
	String SRCLIBGET = "SRCLIBGET";
	String SRCFILGET = "SRCFILGET";
	String USROBJ = "USROBJ";
	String USRTYP = "USRTYP";
	String USRDSC = "USRDSC";
	String SQLNAM = "SQLNAM";
	String USRSQN = "USRSQN";
	String SQLTYP = "SQLTYP";
	String USRSQT = "USRSQT";
	
	String URLLNK = "URLLNK";	
	String WFURL = "WFURL";
	String CUSTURL = "CUSTURL";	
	String MDIREFURL = "MDIREFURL";	
	String JIRAREF= "JIRAREF";
	String SNOWREF= "SNOWREF";
	String MDIREF = "MDIREF";
	String AZURREF = "AZURREF";
	
	String OBJNAM = "OBJNAM";
	String ADDOBJNAM = "ADDOBJNAM";
	String KEYNAM = "KEYNAM";	
	String TRNF = "TRNF";
	String URL = "URL";	
	String FAGP = "FAGP";
	String FLVL = "FLVL";
	String FTLVL = "FTLVL";
	String FFLVL = "FFLVL";
	String FOBJA = "FOBJA";
	String FRFPP = "FRFPP";
	String FIUSR = "FIUSR";
	String FPROJ = "FPROJ";
	String FOPRJ = "FOPRJ";
	String FTASK = "FTASK";
	String FPHAS = "FPHAS";
	String FSTSK = "FSTSK";
	String FUSER = "FUSER";
	String FAUSR = "FAUSR";
	String FINUS = "FINUS";
	String FJOBN = "FJOBN";
	String FOBJN = "FOBJN";
	String FOBJT = "FOBJT";
	String FILTYP = "FILTYP";
	String FFILT = "FFILT";
	/**
	 * These two keys are FOBJN and FOBJT with a view-name suffix added, which gives keys separate
	 * from the plain ones.
	 */
	String FOBJNForMdRFPDeploymentLogView = "FOBJNForMdRFPDeploymentLogView";
	String FOBJTForMdRFPDeploymentLogView = "FOBJTForMdRFPDeploymentLogView";
	String FOFLT = "FOFLT";
	String FSEV = "FSEV";
	String FPHS = "FPHS";
	String FPRJT = "FPRJT";
	String FCMDT = "FCMDT";
	String FPATH = "FPATH";
	String FDATF = "FDATF";
	String FDATT = "FDATT";
	String FSIZF = "FSIZF";
	String FSIZT = "FSIZT";
	String FCMNT = "FCMNT";
	String FSUM = "FSUM";
	String FRCMP = "FRCMP";
	String FINSO = "FINSO";
	String FCONT = "FCONT";
	String FSDAT = "FSDAT";
	String FSTIM = "FSTIM";
	String FEDAT = "FEDAT";
	String FETIM = "FETIM";
	String FPGM = "FPGM";
	String FJACT = "FJACT";
	String FJRNN = "FJRNN";
	String FJRNL = "FJRNL";
	String FJRNI = "FJRNI";	
	String FFRCVN = "FFRCVN";
	String FFRCVL = "FFRCVL";
	String FTRCVN = "FTRCVN";
	String FTRCVL = "FTRCVL";
	String FWILD = "FWILD";
	String FLDMST = "FLDMST";
	String ILTMSA = "ILTMSA";
	String ILTMOA = "ILTMOA";
	String GITPTH = "GITPTH";
	
	String MHUSER = "MHUSER";
	String MOUSER = "MOUSER";
	String MTUSER = "MTUSER";	
	String RECKEY = "RECKEY";
	String ROWSEL = "ROWSEL";
	String RECOMP = "RECOMP";
	String MODIFY = "MODIFY";
	String MIGRATE = "MIGRATE";
	String LOCK = "LOCK";
	String UNLOCK = "UNLOCK";
	String SELECT = "SELECT";
	String DUPLICATE_NICKNAME = "DUPLICATE_NICKNAME";
	String DUPLICATE_DEFAULT = "DUPLICATE_DEFAULT";
	
	String ORIGINAL = "ORIGINAL";

	/**
	 * Most of these are a base key with ALL appended; for example, MDDELS + ALL equals MDDELSALL
	 * and SELROW + ALL equals SELROWALL. ALLRECSEL and ALLMODIFY put ALL in front instead.
	 */
	String MDDELSALL = "MDDELSALL";
	String MDDELOALL = "MDDELOALL";
	String SELROWALL = "SELROWALL";
	String SELECTALL = "SELECTALL";
	String ALLRECSEL = "ALLRECSEL";
	String ALLMODIFY = "ALLMODIFY";

	String ENTSEV = "ENTSEV";
	String ENTTYP = "ENTTYP";		
	String ENTROW = "ENTROW";
	String ENTPOS = "ENTPOS";
	
	String UNIQUE_FIELDS_FOR_EDITOR = "UNIQUE_FIELDS_FOR_EDITOR";
	String DETAIL_FUNCTION = "DETAIL_FUNCTION";
	String DETAIL_FUNCTION_2 = "DETAIL_FUNCTION_2";
	String DETAIL_ACTION_FUNCTION = "DETAIL_ACTION_FUNCTION";
	String ADD_FUNCTION = "ADD_FUNCTION";
	String REMOVE_FUNCTION = "REMOVE_FUNCTION";
	
	String RENAME_FUNCTION = "RENAME_FUNCTION";
	String REFRESH_FUNCTION = "REFRESH_FUNCTION";
	String DELETE_FUNCTION = "DELETE_FUNCTION";
	String KEY_NEW_PROPERTY = "KEY_NEW_PROPERTY";
	String KEY_PROPERTY = "KEY_PROPERTY";
	String LIST_FUNCTION = "LIST_FUNCTION";
	String APPLY_FUNCTION = "APPLY_FUNCTION";
	String UPDATE_FUNCTION = "UPDATE_FUNCTION";
	String CONTENT_ASSIST_FUNCTION = "CONTENT_ASSIST_FUNCTION";
	String MERGE_FUNCTION = "MERGE_FUNCTION";
	String MODEL_PROPERTY = "MODEL_PROPERTY";
	String SHOW_PROPERTY = "SHOW_PROPERTY";
	String CONTENT_LABEL_PROPERTY = "CONTENT_LABEL_PROPERTY";
	String CONTENT_DESCRIPTION_PROPERTY = "CONTENT_DESCRIPTION_PROPERTY";
	
	String OTHER_CONTENT_TO_SET = "OTHER_CONTENT_TO_SET";
	String DELETE_PROPERTY = "DELETE_PROPERTY";
	String REQUEST_FUNCTION= "REQUEST_FUNCTION";
	String COMPILE = "COMPILE";
	String COMPSRC = "COMPSRC";
	String COMPWCMT = "COMPWCMT";
	String CLOGLST = "CLOGLST";
	String RTRCLST = "RTRCLST";
	String LOCKEDOS = "LOCKEDOS";
	String SEP = "SEP";
	String COMPLAST = "COMPLAST";
	String COMPARE3 = "COMPARE3";
	String COMPCUR = "COMPCUR";
	String RAPSLST = "RAPSLST";
	String REQFRSV = "REQFRSV";
	String RFPOPEN = "RFPOPEN";
	String RFPOPSM = "RFPOPSM";
	String RFPLST = "RFPLST";
	String VWEDT = "VWEDT";
	String VWEDTNT = "VWEDTNT";
	String VIEWSPLF = "VIEWSPLF";
	String CMDOLST = "CMDOLST";
	String SNDHLST = "SNDHLST";
	String RCVRLST = "RCVRLST";
	String RCVHLST = "RCVHLST";
	String BMODLST = "BMODLST";
	String RELSLOCK = "RELSLOCK";
	String LOCKREQ = "LOCKREQ";
	String UNLOCKREQ = "UNLOCKREQ";
	String RELLOCK = "RELLOCK";
	String RFPASSIGN = "RFPASSIGN";
	/**
	 * REMOVEObject here, and later ADDMdObject, COPYMdObject, COPYIHObject and RENAMEMdObject,
	 * join an action word to a class's simple name, so ADD + MdObject.class.getSimpleName() equals
	 * ADDMdObject.
	 */
	String REMOVEObject = "REMOVEObject";
	String SNDRLST = "SNDRLST";
	String HSTLST = "HSTLST";
	String SCROLST = "SCROLST";
	String PROJASSIGN = "PROJASSIGN";
	String PROJREMOVE = "PROJREMOVE";
	String VERSLST = "VERSLST";
	String RESTCLIENT = "RESTCLIENT";
	String RESTSVC = "RESTSVC";
	
	/**
	 * Every icon path below is ICONS + file name, so addDescriptor is looked up as icons/add.gif.
	 * The trailing slash in ICONS is what separates the folder from the file name.
	 */
	String ICONS  = "icons/";
	/**
	 * Descriptors are looked up once, when the interface is first initialized, and then shared.
	 * They hold no native image until createImage is called on them.
	 */
	ImageDescriptor addDescriptor = MdPlugin.getImageDescriptor(ICONS + "add.gif");
	ImageDescriptor removeDescriptor = MdPlugin.getImageDescriptor(ICONS + "remove.gif");
	ImageDescriptor resourceDescriptor = MdPlugin.getImageDescriptor(ICONS + "resources.gif");
	ImageDescriptor parameterDescriptor = MdPlugin.getImageDescriptor(ICONS + "parameter.gif");
	ImageDescriptor refDescriptor = MdPlugin.getImageDescriptor(ICONS + "ref.gif");
	ImageDescriptor compareDescriptor = MdPlugin.getImageDescriptor(ICONS + "compare.gif");
	ImageDescriptor viewDescriptor = MdPlugin.getImageDescriptor(ICONS + "view.gif");
	ImageDescriptor deleteDescriptor = MdPlugin.getImageDescriptor(ICONS + "delete.gif");
	ImageDescriptor importDescriptor = MdPlugin.getImageDescriptor(ICONS + "import.gif");
	ImageDescriptor exportDescriptor = MdPlugin.getImageDescriptor(ICONS + "export.gif");
	ImageDescriptor editDescriptor = MdPlugin.getImageDescriptor(ICONS + "edit.gif");
	ImageDescriptor calendarDescriptor = MdPlugin.getImageDescriptor(ICONS + "cal.gif");
	ImageDescriptor userDescriptor = MdPlugin.getImageDescriptor(ICONS + "user.gif");
	ImageDescriptor dots3Descriptor = MdPlugin.getImageDescriptor(ICONS + "dots3.gif");
	ImageDescriptor refreshDescriptor = MdPlugin.getImageDescriptor(ICONS + "refresh.gif");
	ImageDescriptor projectDescriptor = MdPlugin.getImageDescriptor(ICONS + "projects.gif");
	ImageDescriptor taskDescriptor = MdPlugin.getImageDescriptor(ICONS + "task.gif");
	ImageDescriptor rfpDescriptor = MdPlugin.getImageDescriptor(ICONS + "rfplst.gif");
	ImageDescriptor rfpSendDescriptor = MdPlugin.getImageDescriptor(ICONS + "send.gif");
	ImageDescriptor rfpSendHistoryDescriptor = MdPlugin.getImageDescriptor(ICONS + "history.gif");
	ImageDescriptor copyDescriptor = MdPlugin.getImageDescriptor(ICONS + "copy.gif"); 
	ImageDescriptor restoreDescriptor = MdPlugin.getImageDescriptor(ICONS + "restore.gif"); 
	ImageDescriptor errorDescriptor = MdPlugin.getImageDescriptor(ICONS + "message_error.gif"); 
	ImageDescriptor diagramDescriptor = MdPlugin.getImageDescriptor(ICONS + "diagram2.gif");
	/**
	 * checked.gif and unchecked.gif also back checkedEditable and uncheckedEditable further down,
	 * which are kept only as paths.
	 */
	ImageDescriptor checkboxSelectedDescriptor = MdPlugin.getImageDescriptor(ICONS + "checked_obj.gif");
	ImageDescriptor checkboxClearedDescriptor = MdPlugin.getImageDescriptor(ICONS + "checkboxcleared.gif");
	ImageDescriptor checkboxCheckedDescriptor = MdPlugin.getImageDescriptor(ICONS + "checked.gif");	
	ImageDescriptor checkboxUncheckedDescriptor = MdPlugin.getImageDescriptor(ICONS + "unchecked.gif");
	
	/**
	 * Unlike the descriptors, these Image fields hold native resources created at interface
	 * initialization. Every user shares one instance, so disposing one breaks it for all the
	 * others. These lines call MdPlugin.getImageDescriptor again; a null from that lookup would
	 * throw during initialization, and every later access to the interface would then fail with
	 * NoClassDefFoundError.
	 */
	Image printImage = MdPlugin.getImageDescriptor(ICONS + "print.gif").createImage();
	/**
	 * refreshImage comes from its own lookup of icons/refresh.gif, so it is a separate Image from
	 * any created through refreshDescriptor.
	 */
	Image refreshImage = MdPlugin.getImageDescriptor(ICONS + "refresh.gif").createImage();
	Image saveImage = MdPlugin.getImageDescriptor(ICONS + "save.gif").createImage();
	Image searchImage = MdPlugin.getImageDescriptor(ICONS + "search.gif").createImage();
	Image ascImage = MdPlugin.getImageDescriptor(ICONS + "asc.gif").createImage();
	Image descImage = MdPlugin.getImageDescriptor(ICONS + "desc.gif").createImage();
	/**
	 * calculatorImage loads cal.gif, the same file that backs calendarDescriptor.
	 */
	Image calculatorImage = MdPlugin.getImageDescriptor(ICONS + "cal.gif").createImage();
	Image urlImage = MdPlugin.getImageDescriptor(ICONS + "URL.gif").createImage();
	/**
	 * projectImage uses projects.gif, the file behind projectDescriptor, and not the project.gif
	 * named by projectIcon further down.
	 */
	Image projectImage = MdPlugin.getImageDescriptor(ICONS + "projects.gif").createImage();
	/**
	 * viewImage through restoreImage reuse descriptor fields declared above. Initializers run in
	 * textual order, so those descriptors already hold their values when these lines run.
	 */
	Image viewImage = viewDescriptor.createImage();
	Image deleteImage = deleteDescriptor.createImage();
	Image importImage = importDescriptor.createImage();
	Image exportImage = exportDescriptor.createImage();
	Image restoreImage = restoreDescriptor.createImage();
			
	/**
	 * errorIcon loads message_error.gif, the file also behind errorDescriptor, and creates its own
	 * Image from it.
	 */
	Image errorIcon = MdPlugin.getImageDescriptor(ICONS + "message_error.gif").createImage();
	Image warnIcon = MdPlugin.getImageDescriptor(ICONS + "message_warning.gif").createImage();
	Image infoIcon = MdPlugin.getImageDescriptor(ICONS + "message_info.gif").createImage();
		
	/**
	 * These images are fetched from the JFace default FieldDecorationRegistry rather than created
	 * here; each is looked up once at initialization and then shared.
	 */
	Image errorDecorationImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
	Image contentProposalImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage();
	Image errorQuickFixImage  = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR_QUICKFIX).getImage();	
	Image infoDecorationImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
	Image requiredImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();	
	Image warningDecorationImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage();
		
	/**
	 * From here on, the icon constants are String paths, not loaded images. Each is ICONS + file
	 * name; for example, commitSync is icons/repository.gif, and loading is left to callers.
	 */
	String commitSync = ICONS + "repository.gif";
	String commitOutOfSync = ICONS + "repository_outofsync.gif";
	String commitNotInRep = ICONS + "repository_no.gif";
	String commitNotLocal = ICONS + "repository_nl_uksync.gif";
	String commitDiffUser = ICONS + "repository_diff_user.gif";
	String unhandledActionSign = ICONS + "error_co.gif";
	String editFileIcon = ICONS + "edit.gif";
	String folderIcon = ICONS + "fldr_obj.gif";
	String viewFileIcon = ICONS + "view.gif";
	String attachIcon = ICONS + "attach.gif";
	String linkIcon = ICONS + "link.gif";
	String urlIcon =  ICONS + "URL.gif";
	/**
	 * projectIcon names project.gif, a different file from the projects.gif used by
	 * projectDescriptor and projectImage.
	 */
	String projectIcon = ICONS + "project.gif";
	String moveUpIcon = ICONS + "moveup.gif";
	String moveDownIcon = ICONS + "movedown.gif";
	
	/**
	 * The editable and read-only checkbox paths come in pairs, and the read-only files carry a
	 * _disabled suffix.
	 */
	String checkedEditable = ICONS + "checked.gif";
	String uncheckedEditable = ICONS + "unchecked.gif";
	String checkedReadonly = ICONS + "checked_disabled.gif";
	String uncheckedReadonly = ICONS + "unchecked_disabled.gif";
	
	/**
	 * Like the file extensions declared earlier, this value includes the dot.
	 */
	String GIF_FILE_EXTENSION = ".gif";
	
	String SFL01 = "SFL01";
	String SCREEN = "SCREEN";
	String GLOBAL = "GLOBAL";
	String FIELD = "FIELD";
	String VALUE = "VALUE";	
	String SORT = "SORT";
	
	String REQUESTCODELIST = "REQUESTCODELIST";
	String  LANGID = "LANGID";
	String KEYLIST = "KEYLIST";
	String FUNCTION= "FUNCTION";
	String TARGET_CLASS_NAME = "TARGET_CLASS_NAME";
	
	String EDIT = "EDIT";
	String BACK = "BACK";
	String REQUEST = "REQUEST";
	String CPYWRKSPC = "CPYWRKSPC";
	String REQCOM = "REQCOM";
	String CLEANUP = "CLEANUP";
	String ADD = "ADD";
	String ADDOBJ = "ADDOBJ";
	String COPYOBJ = "COPYOBJ";
	String ADDNEXT = "ADDNEXT";
	String ADDLOC = "ADDLOC";
	String COPY = "COPY";
	String RENAME = "RENAME";
	String REST = "REST";
	String EXPORT = "EXPORT";
	
	String FORCECR = "FORCECR";
	String FORCEVER = "FORCEVER";
	String BATCHES = "BATCHES";
	String OVERRIDE = "OVERRIDE";
	String ATTRIB = "ATTRIB";
	String EXTREF = "EXTREF";
	String FLDSLST = "FLDSLST";
	String EXTSET = "EXTSET";
	String CILST = "CILST";
	String GWHDLST = "GWHDLST";
	String ERFELST = "ERFELST";
	String ERXALST = "ERXALST";
	String REFERXF = "REFERXF";
	
	String CIUSLST = "CIUSLST";
	String NEWBRN = "NEWBRN";
	String DISTDET = "DISTDET";
	String DSTQLST = "DSTQLST";
	
	String TESTCONN = "TESTCONN";
	
	String GENRPT = "GENRPT";	
	String STRJOBS = "STRJOBS";
	String ENDJOBS = "ENDJOBS";
	String CLOSE = "CLOSE";
	String REOPEN = "REOPEN";
	String FTPLOG = "FTPLOG";
	String RESET = "RESET";
	String DELETE = "DELETE";
	String DELETEALL = "DELETEALL";
	
	String DELREQ = "DELREQ";
	String DELSRC = "DELSRC";
	String DELOBJ = "DELOBJ";
	String DELIMO = "DELIMO";
	String DELIMS = "DELIMS";
	String TRANSITION = "TRANSITION";
	String PRINT = "PRINT";
	String PRINTJLOG = "PRINTJLOG";
	String CLEAR = "CLEAR";
	
	String REMOVE = "REMOVE";
	String CONFIRM = "CONFIRM";	
	String SBMRFP = "SBMRFP";
	String CONF = "CONF";
	
	String ALPHA1 = "ALPHA1";
	String ALPHA2 = "ALPHA2";
	String ALPHA3 = "ALPHA3";	
	String STSKREMOVE = "STSKREMOVE";
	String TASKREMOVE = "TASKREMOVE";
	String MERGE = "MERGE";
	String CONTINUE = "CONTINUE";
	
	String SUBMIT = "SUBMIT";
	String INSTALL = "INSTALL";
	String LAUNCH = "LAUNCH";
	String ROLLBACK = "ROLLBACK";
	String REF = "REF";
	String OK = "OK";
	String NOK = "NOK";
	
	String CANCEL = "CANCEL";
	String CANCEL2 = "CANCEL2";
				
	String ACTION = "ACTION";
	String ASSIST = "ASSIST";
	String LIST = "LIST";
	String SAVE = "SAVE";
	String SETVIS = "SETVIS";
	String TESTCON  = "TESTCON";
	String LISTBRN  = "LISTBRN";
	String SAVEKEYS = "SAVEKEYS";
	
	String CPYTOIFS = "CPYTOIFS";
	String SCRCNT = "SCRCNT";
	String RECEIVE = "RECEIVE";
	String PUBLISH = "PUBLISH";	
	String COMPARE = "COMPARE";
	String COMPARE1 = "COMPARE1";
	String INSHST = "INSHST";
	String OBJSLST = "OBJSLST";
	String CHGSTS  = "CHGSTS";
	/**
	 * Every FIELD_REQUESTCODE_ value near the end uses this key as its field name.
	 */
	String REQUESTCODE = "REQUESTCODE"; //Session Field
	String DROPDOWNLIST = "DROPDOWNLIST";
	String OPTIONLIST = "OPTIONLIST";
	
	String VIEW = "VIEW";
	String REPEAT = "REPEAT";
	String GET = "GET";
	String MESSAGELIST = "MESSAGELIST";
	String THREAD = "THREAD";
	String REFRESH = "REFRESH";
	String REVIEW  =  "REVIEW";
	String CODEREV = "CODEREV";
	String METRICS = "METRICS";
	String DIAGRAM = "DIAGRAM";
	String EXCEL = "EXCEL";
	String LOGS = "LOGS";
	String CONLOGS = "CONLOGS";

	String RECLONE = "RECLONE";
	String UPDTOK = "UPDTOK";
	String PRJMAP = "PRJMAP";
	String USRMAP = "USRMAP"; 
	String ADDATT = "ADDATT";
	String ADDFILELNK = "ADDFILELNK";
	String ADDURLLNK = "ADDURLLNK";

	String LINKPT = "LINKPT";
	String ATTDWL = "ATTDWL";
	String CRTDIR = "CRTDIR";  
	String ATTACHMENTFIEL  = "ATTACHMENTFIEL"; 
	String EXPLORER = "EXPLORER";
	String ADDKEY = "ADDKEY";
	String RMVKEY = "RMVKEY";
		
	String WBHOOK = "WBHOOK";
	String CODEREVIEW  = "CODEREVIEW";
	String FLDMAP = "FLDMAP";
	
	String AZTMD = "AZTMD";
	String MDTAZ = "MDTAZ";

	String INPROGRESS  = "INPROGRESS";
	String ACCEPT  = "ACCEPT";
	String CONFACC  = "CONFACC";
	String REJECT  = "REJECT";
	String CONFREJ  = "CONFREJ";
	String UNDO  = "UNDO";

	String OBJLST = "OBJLST";
	String OBJHLST = "OBJHLST";
	String APPLST = "APPLST";	
	String SETDFT = "SETDFT";
	String RCVRDET = "RCVRDET";
	String RFPLLST = "RFPLLST";
	String SNDLLST = "SNDLLST";
	String CMDRLST = "CMDRLST";
	String SPLFLST = "SPLFLST";
	String RPTOLST = "RPTOLST";
	String SCRRLST = "SCRRLST";
	String COLORDER = "COLORDER"; //Session Field
	String TOCRLST = "TOCRLST"; //Session Field
	String CLRSORT = "CLRSORT";
	/**
	 * FAVOURITES, FILTER and ORDER line up with the .favourites, .filter and .order extensions
	 * declared earlier: a dot plus the lower-cased key gives the extension, for example FILTER
	 * gives .filter.
	 */
	String FAVOURITES = "FAVOURITES";
	String FILTER = "FILTER";
	String ORDER = "ORDER";
	String FILTERSEARCH = "FILTERSEARCH"; //Session Field
	String DEFVAL = "DEFVAL";
	
	String ADDMdObject = "ADDMdObject";
	String COPYMdObject = "COPYMdObject";
	String COPYIHObject = "COPYIHObject";
	String RENAMEMdObject = "RENAMEMdObject";
	String RFPALST = "RFPALST";
	String GARCSRC = "GARCSRC";
	String CURSRC = "CURSRC";
	String RARCSRC = "RARCSRC";
	String PROJLST = "PROJLST";
	String TASKLST = "TASKLST";
	String PRJSTSK = "PRJSTSK";	
	String LNKLST = "LNKLST";	
	String APPROVE = "APPROVE";	
	String PAGEDOWN = "PAGEDOWN";
	String ENABLE = "ENABLE";
	String DISABLE = "DISABLE";
	String SQLSTMT = "SQLSTMT";
	String SEND = "SEND";
	String GETLOG = "GETLOG";
	String CONTROL = "CONTROL";
	String CONT = "CONT";
	String VERIFY = "VERIFY";
	String CRTREQ = "CRTREQ";
	String REQCMT = "REQCMT";
	String REQBND = "REQBND";
	String SHIFTUP = "SHIFTUP";
	String SHIFTDOWN = "SHIFTDOWN";
	String SKIP = "SKIP";
	String STOP = "STOP";
	String STOPSEARCH = "STOPSEARCH";
	String UPDATE = "UPDATE";
	String NEWOBJ = "NEWOBJ";
	String INCLUDE = "INCLUDE";
	String NOREQ = "NOREQ";
	String NEXT = "NEXT";
	String NEXTAPP = "NEXTAPP"; 
	String UPLOAD = "UPLOAD"; 
	String SPOOLFILES = "SPOOLFILES"; 
	String DEPLOYMENT_LOG = "DEPLOYMENT_LOG";  
	String REQNOCOPY = "REQNOCOPY";
	String GENDDL = "GENDDL";
	String GENSRC = "GENSRC";
	String RETRY = "RETRY";
	String OPTLIST = "OPTLIST";
	String NOSBMRFP = "NOSBMRFP";
	String NXTFUN = "NXTFUN";
	String NXTFUN1 = "NXTFUN1";
	String NXTFUN2 = "NXTFUN2";
	String NXTAGP = "NXTAGP";
	
	/**
	 * Each XA-prefixed key begins with the XA value declared earlier.
	 */
	String XAINIT  = "XAINIT";
	String XADFD  = "XADFD";
	String XASCD  = "XASCD";
	String XAPSC  = "XAPSC";	
	String XASOURCE  = "XASOURCE";	
	String XAOWU = "XAOWU";
	String XAVWU  = "XAVWU";
	String XADMD  = "XADMD";
	String XAAPD  = "XAAPD";
	String XAFFD  = "XAFFD";
	String XACODERVW  = "XACODERVW";
	String XADSPCODERVW = "XADSPCODERVW";

	String REQOBJ = "REQOBJ";
	String REQIFS = "REQIFS";
	String IMPIFS = "IMPIFS";
	String IMPRMT = "IMPRMT";
	String PTIMLST = "PTIMLST";
	String FILOLST = "FILOLST";
	String FILOLSTI = "FILOLSTI";
	String FILOLSTFCS = "FILOLSTFCS";
	String FLDLST = "FLDLST";
	String KEYLST = "KEYLST";
	String FJNFLST = "FJNFLST";
	String OVRLST = "OVRLST";
	String JRNALST = "JRNALST";	
	String OBJFLST = "OBJFLST";
	String OBJFLSTI = "OBJFLSTI";
	String OBJFLSTFCS = "OBJFLSTFCS";
	/**
	 * OBJFLSTMENU equals OBJFLST + MENU.
	 */
	String OBJFLSTMENU = "OBJFLSTMENU";
	String OOBJLST = "OOBJLST";
	String OOBJLSTI = "OOBJLSTI";
	String OOBJLSTFCS = "OOBJLSTFCS";	
	String OBJCLST = "OBJCLST";
	String OBJOLST = "OBJOLST";
	String OBJOLSTI = "OBJOLSTI";
	String OBJOLSTFCS = "OBJOLSTFCS";	
	String OBJPLST = "OBJPLST";
	String IFSDLST = "IFSDLST";
	String OBJPLSTI = "OBJPLSTI";	
	String OBJMLST = "OBJMLST";
	String OBJMLSTI = "OBJMLSTI";
	String MODOLST = "MODOLST";
	String MODOLSTI = "MODOLSTI";	
	String SRCOLST  = "SRCOLST";
	String VIEWSRC  = "VIEWSRC";
	String REQSRC  = "REQSRC";
	String PRCOLST  = "PRCOLST";
	String PRCILST  = "PRCILST";
	String PFRDET  = "PFRDET";
	String PRDDET  = "PRDDET";	
	String XREFUPD  = "XREFUPD";
	String SRCSLST = "SRCSLST";
	String UGRULST = "UGRULST";
	String USRCNT   = "USRCNT";
	String PRJTASK  = "PRJTASK";
	String PRJGRP  = "PRJGRP";
		
	String STRFLST  = "STRFLST";
	String STRTLST  = "STRTLST";
	String VIEWLOCK = "VIEWLOCK";
	String CLMIGPRM = "CLMIGPRM";
	String LVARLST = "LVARLST";
	String CLIENT = "CLIENT";
	String SERVICE  = "SERVICE"; 
	String REQ = "REQ";
	String CRTREF = "CRTREF";
	String GETPUSR = "GETPUSR";
	String GETPWIT = "GETPWIT";
	String IMPWIT = "IMPWIT";
	String CRTWH = "CRTWH";
	String SWITCH = "SWITCH";
	String LINKS = "LINKS";
	String PLINKS = "PLINKS";
	String TLINKS = "TLINKS";
	String IBMISEP = "IBMISEP";
	String RPEND = "RPEND";
	String RPHOLD = "RPHOLD";
	String RPINIT = "RPINIT";
	String RPRST = "RPRST";
	String RPRELST = "RPRELST";
	String RPALW = "RPALW";
	String RPDNY = "RPDNY";
	String JOBLOG = "JOBLOG"; 
	String JOBNAM  = "JOBNAM";
	
	String VIEWEDIT = "VIEWEDIT";
	String VIEWEDITNT = "VIEWEDITNT";
	String OPENSRC = "OPENSRC";
	String OPENWITH = "OPENWITH";
	String REVERTR = "REVERTR";
	String FLDMLST = "FLDMLST";		
	String RAPFLST = "RAPFLST";
	String CMPBRN = "CMPBRN";
	
	/**
	 * These three keys follow the action-plus-name form of ADDMdObject, with DistributionQueue as
	 * the name part.
	 */
	String ADDDistributionQueue = "ADDDistributionQueue";
	String COPYDistributionQueue = "COPYDistributionQueue";
	String DELETEDistributionQueue = "DELETEDistributionQueue";
	
	String DSTALST = "DSTALST";
	String PJTFLST = "PJTFLST";
	String TSTFLST = "TSTFLST";	
	String TFDLLST = "TFDLLST";	
	String FPJTLST = "FPJTLST";	
	String FTSTLST = "FTSTLST";	
	String PTTTLST = "PTTTLST";	
	String SELNAM = "SELNAM"; //Union Field	
	String SELTYP = "SELTYP"; //Session Field	
	String SFLTYP = "SFLTYP"; //Session Field
	String SELOBJ = "SELOBJ"; //Session Field
	
	/**
	 * The value stayDiscAll is camel case, unlike the upper-case keys around it.
	 */
	String STAY_DISCONNECTED_ALL = "stayDiscAll";
	/**
	 * FALSE and TRUE are lower case, matching Boolean.toString output, so
	 * String.valueOf(flag).equals(TRUE) works. Boolean.parseBoolean ignores case and would also
	 * accept an upper-case TRUE.
	 */
	String FALSE = "false";
	String TRUE = "true";
	String DONE = "DONE";
	String CMD = "CMD";
	String CONFLICTS = "CONFLICTS";	
	String DONEMSG = "DONEMSG";
	String DETAIL = "DETAIL";
	String IFS = "IFS";
	String MBR = "MBR";
	String RSE = "RSE";
	String RSEHOSTNOTIFICATION = "RSEHOSTNOTIFICATION";
	String NEWSRC = "NEWSRC";
	String NEWDSC = "NEWDSC";
	String MENU = "MENU";
	/**
	 * INLINE is the single letter I, the same string as IFS_OBJECT and CONSTANT_I.
	 */
	String INLINE = "I";
	String FCS = "FCS";
	String CMPERR = "CMPERR";
	String OKDISP = "OKDISP";
	String OKCLEAN = "OKCLEAN";
	String OKNOCLEAN = "OKNOCLEAN";
	String GRID = "GRID";
	String BACK1 = "BACK1";
	String STAY = "STAY";
	/**
	 * SUPPRESS holds a readable phrase rather than a key, so a comparison against it depends on
	 * that exact wording and case.
	 */
	String SUPPRESS = "OK and suppress message";
	String SET = "SET";
	String BLDLIST = "BLDLIST";
	String WRKRES = "WRKRES";
	
	/**
	 * Both values end in an underscore, so they work as prefixes; for example, ARCHIVED_EXT + name
	 * gives archived_name.
	 */
	String COMMITTED_EXT = "committed_";
	String ARCHIVED_EXT = "archived_";
	String SWITCH_VALUE_SAVE = "switch_value_save";
	String ARCHIVED = "ARCHIVED";
	String SNDMSG = "SNDMSG";	
	String READONLY = "READONLY";
	String CLASS = "CLASS";
	String FRAMESIZE = "FRAMESIZE";
	/**
	 * The value selectItemData is camel case and does not match the constant's upper-case name.
	 */
	String SELECT_ITEM_DATA =  "selectItemData";	
	String REQTYP = "REQTYP";
	String NEWREQ = "NEWREQ";
	
	String CANVIEW = "CANVIEW";
	String CANEDIT = "CANEDIT";	
	String LOADMORE = "LOADMORE";	
	String LOADALL = "LOADALL";
	
	String IMPORTBUTTON = "IMPORTBUTTON";
	String EXPORTBUTTON = "EXPORTBUTTON";
	String DEFAULTVALUEFILEPATH = "DEFAULTVALUEFILEPATH";
	

/**
 * Each FIELD_REQUESTCODE_ constant pairs the REQUESTCODE key with one request code. Each is a
 * single instance created at interface initialization, so every caller receives the same object
 * and any change made to it is seen by all.
 */
Field FIELD_REQUESTCODE_ADD = new Field(REQUESTCODE,ADD);
Field FIELD_REQUESTCODE_SAVE = new Field(REQUESTCODE,SAVE);
Field FIELD_REQUESTCODE_DELETE = new Field(REQUESTCODE,DELETE);
Field FIELD_REQUESTCODE_REMOVE = new Field(REQUESTCODE,REMOVE);
Field FIELD_REQUESTCODE_CLOSE = new Field(REQUESTCODE,CLOSE);
Field FIELD_REQUESTCODE_RESET = new Field(REQUESTCODE,RESET);
Field FIELD_REQUESTCODE_CANCEL = new Field(REQUESTCODE,CANCEL);
Field FIELD_REQUESTCODE_BACK = new Field(REQUESTCODE,BACK);
Field FIELD_REQUESTCODE_CRTREQ = new Field(REQUESTCODE,CRTREQ);
Field FIELD_REQUESTCODE_CONFIRM = new Field(REQUESTCODE,CONFIRM);

Field FIELD_LANGID = new Field(LANGID,"E");
Field FIELD_ASSIST = new Field(ASSIST,"true");
/**
 * STAR + OPTLIST is folded at compile time into *OPTLIST.
 */
Field FIELD_ACTION_OPTION = new Field(ACTION,STAR + OPTLIST);
Field FIELD_SCREEN_ROW = new Field(SCREEN,"ROW");
Field FIELD_SCREEN_BLANK = new Field(SCREEN,"");

// field and grid ids where the code needs the name rather than a Field
String FIELD_MDAGP = MDAGP;
/**
 * Each alias is a compile-time constant equal to its source, so FIELD_MDFUN.equals(MDFUN) holds
 * and the two can be used interchangeably.
 */
String FIELD_MDFUN = MDFUN;
String FIELD_MDLVL = MDLVL;
String FIELD_MDRFP = MDRFP;
String FIELD_MDUSER = MDUSER;
String FIELD_MHDSC = MHDSC;
String FIELD_ROWNR = ROWNR;
/**
 * GRID_FLDS reuses FLDS, while GRID_KEYS is the literal KEYS, which has no matching constant
 * elsewhere in this interface.
 */
String GRID_FLDS = FLDS;
String GRID_KEYS = "KEYS";


	/**
	 * HTTPS does not start with HTTP because their fifth characters differ (s against a colon), so
	 * a scheme test must check both prefixes.
	 */
	String HTTP = "http://";
	String HTTPS = "https://";
	/**
	 * SLASH_REQ_SLASH and RES have slashes on both sides, and REQ_ and RES_ end in an underscore.
	 * Req_ and Res_ are mixed case, so they differ under equals from the upper-case REQ key.
	 */
	String SLASH_REQ_SLASH = "/req/";
	String REQ_ = "Req_";
	String RES = "/res/";
	String RES_ = "Res_";
	
	String HEADER  = "Header"; //localized text
	String XREF  = "XREF"; 	

	/**
	 * Like the other extension constants, these include the leading dot.
	 */
	String EXTENSION_XML = ".xml"; 	
	String EXTENSION_PNG = ".png"; 
	String EXTENSION_PDF = ".pdf"; 
	String EXTENSION_ZIP = ".zip";
	String EXTENSION_XLSX = ".xlsx";
	
	/**
	 * These differ in length: NEWLINE is one line-feed character, NEWLINE_2BACKSLASH is two
	 * characters (a backslash and n), and NEWLINE_3BACKSLASH is three (two backslashes and n).
	 * Replacing NEWLINE_2BACKSLASH with NEWLINE turns a literal backslash-n in text into a real
	 * line break.
	 */
	String NEWLINE  = "\n"; 
	String NEWLINE_2BACKSLASH  = "\\n"; 
	String NEWLINE_3BACKSLASH  = "\\\\n";
	/**
	 * NEWLINE_RETURN is a line feed followed by a carriage return, so it does not equal the
	 * carriage-return-then-line-feed pair. RETURN is the carriage return on its own.
	 */
	String NEWLINE_RETURN = "\n\r"; 
	String RETURN = "\r";
	String UNDERSCORE  = "_";
	String LAST = "LAST"; 
	
	String BRACKET_START  = "(";
	String BRACKET_END  = ")";
	String SLASH  = "/";
	/**
	 * SLASH_ESCAPED is two characters, a backslash and a slash. BACKSLASH_DOUBLE_ESCAPED is two
	 * backslashes, which as a regular expression matches one backslash, so
	 * replaceAll(BACKSLASH_DOUBLE_ESCAPED, SLASH) turns a\b into a/b.
	 */
	String SLASH_ESCAPED = "\\/";
	/**
	 * This only works through regex methods: replaceAll(MULTI_SLASH, SLASH) collapses a//b into
	 * a/b, whereas a plain replace would look for the literal text /+.
	 */
	String MULTI_SLASH = "/+";
	String BACKSLASH_DOUBLE_ESCAPED = "\\\\";	
	/**
	 * SLASH_WITH_BLANKS pads the slash with spaces, and SLASH_WITHOUT_BLANKS holds the same string
	 * as SLASH.
	 */
	String SLASH_WITH_BLANKS = " / ";
	String SLASH_WITHOUT_BLANKS = "/";
	String PRESS_CTRL_SPACE_FOR_CONTENT_ASSIST = "press CTRL + SPACE for content assist";
	String NEWER = "NEWER";
	String GET_OPTIONS_LIST_FOR = "getOptionListFor";
	
	String CHARACTER_F = "F"; 
	String EXP = "EXP"; 
	String IMP = "IMP"; 
	String SEARCH_START = "SEARCH_START"; 
	String SEARCH_END = "SEARCH_END";
	String ZIPPED = "ZIPPED";
	
	/**
	 * SRCTYP and each family below (MDREQN, MDSLIB, MDSFIL, MDSMBR, MDPATH, MDFILE, SRCPTH,
	 * SRCFIL, DSPNAM, UNZIP, LCLPTH) add keys numbered 1 to 3 to a base key, so base + i for i
	 * from 1 to 3 builds them.
	 */
	String SRCTYP = "SRCTYP";
	String SRCTYP1 = "SRCTYP1";
	String SRCTYP2 = "SRCTYP2";
	String SRCTYP3 = "SRCTYP3";
	
	String MDREQN1 = "MDREQN1";
	String MDREQN2 = "MDREQN2";
	String MDREQN3 = "MDREQN3";
	
	String MDSLIB = "MDSLIB";
	String MDSLIB1 = "MDSLIB1";
	String MDSLIB2 = "MDSLIB2";
	String MDSLIB3 = "MDSLIB3";
	
	String MDSFIL = "MDSFIL";
	String MDSFIL1 = "MDSFIL1";
	String MDSFIL2 = "MDSFIL2";
	String MDSFIL3 = "MDSFIL3";
	
	String MDSMBR = "MDSMBR";
	String MDSMBR1 = "MDSMBR1";
	String MDSMBR2 = "MDSMBR2";
	String MDSMBR3 = "MDSMBR3";
	
	String MDPATH1 = "MDPATH1";
	String MDPATH2 = "MDPATH2";
	String MDPATH3 = "MDPATH3";
	
	String MDFILE1 = "MDFILE1";
	String MDFILE2 = "MDFILE2";
	String MDFILE3 = "MDFILE3";
	
	String SRCPTH = "SRCPTH";
	String SRCPTH1 = "SRCPTH1";
	String SRCPTH2 = "SRCPTH2";
	String SRCPTH3 = "SRCPTH3";
	
	String SRCFIL = "SRCFIL";
	String SRCFIL1 = "SRCFIL1";
	String SRCFIL2 = "SRCFIL2";
	String SRCFIL3 = "SRCFIL3";
	
	String DSPNAM = "DSPNAM";
	String DSPNAM1 = "DSPNAM1";
	String DSPNAM2 = "DSPNAM2";
	String DSPNAM3 = "DSPNAM3";
	
	String UNZIP = "UNZIP";
	String UNZIP1 = "UNZIP1";
	String UNZIP2 = "UNZIP2";
	String UNZIP3 = "UNZIP3";
	
	String LCLPTH = "LCLPTH";
	String LCLPTH1 = "LCLPTH1";
	String LCLPTH2 = "LCLPTH2";
	String LCLPTH3 = "LCLPTH3";
			
	/**
	 * Each array is the UTF-8 encoding of a one-character ASCII string, so each holds exactly one
	 * byte. Arrays are mutable and shared by every user, so writing into one changes it for every
	 * caller; copy an array before changing it.
	 */
	byte[] BYTE_PLUS = PLUS.getBytes(StandardCharsets.UTF_8);
	byte[] BYTE_BLANK = BLANK.getBytes(StandardCharsets.UTF_8);
	byte[] BYTE_E = "E".getBytes(StandardCharsets.UTF_8);
	
	/**
	 * Groups ADDATT, ADDFILELNK, ADDURLLNK and LINKPT. contains on this list is case-sensitive and
	 * needs these exact upper-case values.
	 */
	List<String> LINKLIST_REQUESTCODES = Arrays.asList(ADDATT,ADDFILELNK,ADDURLLNK,LINKPT);	
	
	/**
	 * The value contains plus signs, which are regex quantifiers: split(SEPARATOR_PROV) would read
	 * ##+ as one # followed by one or more #. A literal split needs Pattern.quote.
	 */
	String SEPARATOR_PROV = "##+SEP+##";
	/**
	 * Holds nine field ids. MDAUSR and MDTSTU appear without their _SAVE variants, so a lookup
	 * with MDAUSR_SAVE finds nothing.
	 */
	List<String> REQUESTER_FIELD_ID = Arrays.asList(FUSER,FAUSR,FIUSR,MDAUSR,MDTSTU,MDUSER,MMASSN,MMCUSR,MMUSER);
	/**
	 * Holds six ids: MDRFP, MTCCMD and MDCMDS alongside the three MDN keys.
	 */
	List<String> BUTTON_FIELD_ID  = Arrays.asList(MDNPROJ,MDRFP,MDNTASK,MDNSTSK,MTCCMD,MDCMDS);
	
	/**
	 * Holds only FCFLDP and FCFLDT; the neighbouring FCVAL key is not in it.
	 */
	List<String> CUSTOM_FILTER_FIELD_ID = Arrays.asList(FCFLDP,FCFLDT);
	
	/**
	 * Mixes the lower-case PASSWORD and PASSPHRASE with the upper-case NEWTOK and NEWTTK, and
	 * TOKEN is not included. contains is case-sensitive, so an id must match one of these exactly.
	 */
	List<String> PASSWORD_FIELDS = Arrays.asList(PASSWORD,NEWTOK,NEWTTK,PASSPHRASE);
	
	List<String> COLUMNS_TO_RIGHT_ALIGN = Arrays.asList(MDSIZE,OBJCNT,MDRCNT,MDRCPY,MDTCNT,MDMCNT,MDRPCT,MDRERR);
	/**
	 * Holds the first four entries of COLUMNS_TO_RIGHT_ALIGN. Every column that gets a thousands
	 * separator is therefore also right-aligned, while MDTCNT, MDMCNT, MDRPCT and MDRERR are
	 * right-aligned only.
	 */
	List<String> COLUMNS_FOR_1000_SEPARATOR = Arrays.asList(MDSIZE,OBJCNT,MDRCNT,MDRCPY);
	
	/**
	 * Holds five option codes, all upper-case keys declared together in the VIEWEDIT block above.
	 */
	List<String> optionToBeRemoved  = Arrays.asList(VIEWEDIT,VIEWEDITNT,OPENSRC,OPENWITH,REVERTR);
	
	/**
	 * *PGM and *SRVPGM are both also in ATTRIBUTES_USRTYP_VALUES_OPTION_ENABLE_VALUES, so any type
	 * accepted here also passes that seven-entry list.
	 */
	List<String> enabledDebuggerUserTypes = Arrays.asList(STAR_PGM,STAR_SRVPGM);
	/**
	 * Holds CLE, CLLE, CBLLE and RPGLE without leading asterisks, unlike the STAR_ values in
	 * enabledDebuggerUserTypes.
	 */
	List<String> enabledDebuggerObjectAttributes = Arrays.asList(CLE,CLLE,CBLLE,RPGLE);
		
	/**
	 * Holds seven STAR_ types, each with its asterisk, so a bare BNDDIR or PGM does not match.
	 */
	List<String> ATTRIBUTES_USRTYP_VALUES_OPTION_ENABLE_VALUES = Arrays.asList(STAR_BNDDIR,STAR_CMD,STAR_FILE,STAR_MENU,STAR_MODULE,STAR_PGM,STAR_SRVPGM);
	
	/**
	 * Both messages are plain sentences, so any comparison against them depends on exact wording
	 * and case.
	 */
	String STORED_SESSION_AVAILABLE = "stored session is available";
	String NO_STORED_SESSION_AVAILABLE = "no stored session is available, create new session";
}
