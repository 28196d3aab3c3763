/*
 * Holds the fixed English text tables for the calendar screens, each read by position rather than
 * by key. In the shown code, DateUtils indexes shortMonths and longMonths by the 0-based
 * Calendar.MONTH and dateFormats by a format index. zodiacNames lines up with the 0..11 index from
 * zodiacOfDay. messageTemplates hold '%' placeholders that fillTemplate fills in order, so
 * reordering any array changes which entry each index selects.
 */
package app.calendar;

public final class UiStrings {
    
    public static final String[] menuItems = {
        "Show day|details", // 0
        "Set menstrual|cycle first day", // 1
        "Edit the last|menstr. cycle", // 2
        "Open menstr.|cycle's hystory", // 3
        "Select today|in calendar", // 4
        "Select date|in calendar", // 5
        "Select goal", // 6
        "Select profile", // 7
        "Program|settings" // 8
    };
    
    public static final String[] planningOptions = {
        "Conceive a baby",
        "Conceive a boy",
        "Conceive a girl",
        "Avoid pregnancy",
        "Hide advices"
    };
    
    private static final String[] profileOptions = {
        "Activate", // 0
        "Rename", // 1
        "Delete" // 2
    };
    
    private static final String[] cycleOptions = {
        "Edit", // 0
        "Create new", // 1
        "Delete", // 2
        "Find cycle in calendar", // 3
        "Statistics" // 4
    };
    
    public static final String[] settingsItems = {
        "Cycles calculation", // 0
        "Date format", // 1
        "Date separator", // 2
        "Colour scheme", // 3
        "About program" // 4
    };
    
    public static final String[] colourNames =  {
        "Blue",
        "Violet",
        "Turquoise",
        "Green",
        "Gray",
        "Orange",
        "Pink",
        "Red"
    };
    
    public static final String[] calcModes = {
        "Calc. count", // 0
        "Calc. params.", // 1
        "My own calc. values" // 2
    };
    
    /**
     * Each entry's index equals the cycle count it names, 0 through 9.
     */
    public static final String[] cycleCountOptions = {
        "No calc. cycles", // 0
        "1 cycle", // 1
        "2 cycles", // 2
        "3 cycles", // 3
        "4 cycles", // 4
        "5 cycles", // 5
        "6 cycles", // 6
        "7 cycles", // 7
        "8 cycles", // 8
        "9 cycles" // 9
    };
    
    public static final String[] calcSources = {
        "Take from prev.", // 0
        "Average", // 1
        "My own values" // 2
    };
    
    /**
     * Seven titles, the same count and order as messageTemplates, so one message index picks both
     * its title and its text.
     */
    public static final String[] messageTitles = {
        "Confirmation", // 0
        "Confirmation", // 1
        "Information", // 2
        "Information", // 3
        "Delete cycle", // 4
        "Delete profile", // 5
        "Registration" // 6
    };
    
    /**
     * Each '%' takes the next value passed to fillTemplate, so template 1 needs two values, the
     * old and the new first day; entry 6 is null, and fillTemplate returns null for it.
     */
    public static final String[] messageTemplates = {
        "Add new menstrual cycle started at %?", // 0
        "Move the menstrual cycle's first day from % to %?", // 1
        "Can't start menstrual cycle at % since it is taken by other menstrual cycles.",
        "Selected date % can't be the start of the last menstrual cycle since it is in use by the other menstrual cycles. The start date of the last menstrual cycle must not be earlier then %.",
        "Do you really want to delete menstrual cycle started at %?",
        "Do you really want to delete profile \"%\"? Warning! All cycles in this profile will be deleted.",
        null // 6
    };
    
    private static final String[] historyColumns = {
        "Start date",
        "L",
        "P",
        "M"
    };
    
    /**
     * Order must match DateUtils.zodiacIndex: index 0 covers month index 2 after day 20, and index
     * 9 covers month index 0 up to day 20.
     */
    public static final String[] zodiacNames = {
        "Aries",
        "Taurus",
        "Gemini",
        "Cancer",
        "Leo",
        "Virgo",
        "Libra",
        "Scorpio",
        "Sagittarius",
        "Capricorn",
        "Aquarius",
        "Pisces"
    };
    
    /**
     * getDateFormat replaces every '.' with the chosen separator; the null entries 3 and 7 split
     * the table into day-first, month-first and year-first groups of three.
     */
    public static final String[] dateFormats = {
        "DD.MM.YYYY", // 0
        "D.MMM.YYYY", // 1
        "DD.MM.YY", // 2
        null, // 3
        "MM.DD.YYYY", // 4
        "MMM.D.YYYY", // 5
        "MM.DD.YY", // 6
        null, // 7
        "YYYY.MM.DD", // 8
        "YYYY.MMM.D", // 9
        "YY.MM.DD" // 10
    };
    
    /**
     * formatDate indexes this table by Calendar.MONTH, so entry 0 is the month Calendar numbers 0.
     */
    public static final String[] shortMonths = {
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    };
    
    /**
     * Uses the same indexing as shortMonths and is read by formatLongDate.
     */
    public static final String[] longMonths = {
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December"
    };
    
}
