/*
 * Stores the app's local data in one SQLite database through Android's SQLiteOpenHelper: animal
 * sightings, the signed-in user, tour operators, chat comments, regions and a single config row.
 * onCreate builds all six tables and seeds one tour operator, one region and the config row;
 * onUpgrade only adds listed columns that hasColumn reports missing. Each data method opens its
 * own database handle, runs one query or write and closes the handle before returning, so no
 * connection is held between calls. Sighting rows carry a sync state and three per-photo flags
 * that the query methods filter on to drive upload, photo upload, update and validation passes.
 * The users and config tables are used as single-row tables: their updates carry no WHERE clause
 * and their reads take the first row.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DBHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 18;

    // Database Name
    private static final String DATABASE_NAME = "avistamientos";

    // table names
    private static final String TABLE_ANIMALREG = "animalregister";
    /**
     * Table and column names are concatenated straight into SQL text throughout the class, so
     * every one must stay a valid unquoted SQLite identifier.
     */
    private static final String TABLE_COMMENTS = "comments";
    private static final String TABLE_CONFIG = "config";
    private static final String TABLE_REGION = "region";
    private static final String TABLE_TOUROPERATORS = "touroperators";
    private static final String TABLE_USERS = "users";

    // seen Table Columns names
    private static final String ANIMALREG_COLUMN_ID = "id";
    /**
     * Order here does not matter to the queries; getAnimalRegister reads by position in its own
     * projection array, and the list queries read by position in their SELECT lists.
     */
    private static final String ANIMALREG_COLUMN_NAME = "animalregname";
    private static final String ANIMALREG_COLUMN_DATE = "registerdate";
    private static final String ANIMALREG_COLUMN_CREATIONDATE = "creationdate";
    private static final String ANIMALREG_COLUMN_LATITUDE = "latitude";
    private static final String ANIMALREG_COLUMN_LONGITUDE = "longitude";
    private static final String ANIMALREG_COLUMN_ACCURACY = "accuracy";
    private static final String ANIMALREG_COLUMN_PLACENAME = "placename";
    private static final String ANIMALREG_COLUMN_ANIMALSNUMBER = "animalsnumber";
    private static final String ANIMALREG_COLUMN_BABIESNUMBER = "babiesnumber";
    private static final String ANIMALREG_COLUMN_OBS = "observation";
    private static final String ANIMALREG_COLUMN_PATHPHOTO1 = "pathphoto1";
    private static final String ANIMALREG_COLUMN_PATHPHOTO2 = "pathphoto2";
    private static final String ANIMALREG_COLUMN_PATHPHOTO3 = "pathphoto3";
    private static final String ANIMALREG_COLUMN_THUMBNAIL1 = "thumbnail1";
    private static final String ANIMALREG_COLUMN_THUMBNAIL2 = "thumbnail2";
    private static final String ANIMALREG_COLUMN_THUMBNAIL3 = "thumbnail3";
    /**
     * Integer sync state of a sighting. getAnimalRegistersIdToSync selects 0,
     * updateAnimalRegisterIdFromServer sets 1, getAnimalRegistersIdToCheckValidation selects 1,
     * the sync counter counts 1, 2 and 3, and getAnimalRegistersIdToUpdate selects 4.
     */
    private static final String ANIMALREG_COLUMN_SYNC = "syncregister";
    private static final String ANIMALREG_COLUMN_TOUROPERATORID = "idtouroperator";
    private static final String ANIMALREG_COLUMN_TOUROPERATORNAME = "nametouroperator";
    /**
     * Id the server assigned to the sighting, stored by updateAnimalRegisterIdFromServer;
     * updateAnimalRegisterValidation matches rows on this column rather than on the local id.
     */
    private static final String ANIMALREG_COLUMN_ID_SERVER = "idserver";
    private static final String ANIMALREG_COLUMN_OBS_REVISOR = "revisorcomments";
    /**
     * Per-photo flags set to 1 by updateAnimalRegisterPhotoSync; a photo slot counts as pending
     * when its flag is 0 and its path column is not null.
     */
    private static final String ANIMALREG_COLUMN_SYNC_PHOTO1 = "syncphoto1";
    private static final String ANIMALREG_COLUMN_SYNC_PHOTO2 = "syncphoto2";
    private static final String ANIMALREG_COLUMN_SYNC_PHOTO3 = "syncphoto3";
    private static final String ANIMALREG_COLUMN_POINTS = "points";
    /**
     * Read with null checks in getAnimalRegister and getAnimalRegisterStranded, so a null value
     * comes back as 0.
     */
    private static final String ANIMALREG_COLUMN_STRANDED = "strandedanimal";

    // users Table Columns names
    private static final String USERS_COLUMN_ID = "id";
    private static final String USERS_COLUMN_USERNAME = "username";
    private static final String USERS_COLUMN_PASSWORD = "password";
    private static final String USERS_COLUMN_FIRSTNAME = "firstname";
    private static final String USERS_COLUMN_LASTNAME = "lastname";
    /**
     * Profile id, written at account creation and changed by updateUserProfile.
     */
    private static final String USERS_COLUMN_IDPROFILE = "idprofile";
    private static final String USERS_COLUMN_COLLABORATIONCAT = "collaborationcat";
    private static final String USERS_COLUMN_COMPANY = "company";
    private static final String USERS_COLUMN_REVIEW = "personalreview";
    private static final String USERS_COLUMN_FACEBOOK = "facebookprof";
    private static final String USERS_COLUMN_INSTAGRAM = "instagramprof";
    /**
     * The t-prefixed columns hold the user's own tour-operator profile; onUpgrade adds them when
     * an older users table lacks them.
     */
    private static final String USERS_COLUMN_TOURMAIL = "temail";
    private static final String USERS_COLUMN_TOURPHONE = "tphone";
    private static final String USERS_COLUMN_TOURDESC = "tdesc";
    private static final String USERS_COLUMN_TOURWEBPAGE = "twebpage";
    private static final String USERS_COLUMN_TOURADDRESS = "taddress";
    private static final String USERS_COLUMN_TOURCITY = "tcity";
    private static final String USERS_COLUMN_TOURLATITUDE = "tlatitude";
    private static final String USERS_COLUMN_TOURLONGITUDE = "tlongitude";

    // tour operators Table Columns names
    private static final String TOUROPERATORS_COLUMN_ID = "id";
    private static final String TOUROPERATORS_COLUMN_NAME = "name";
    private static final String TOUROPERATORS_COLUMN_DESC = "description";
    private static final String TOUROPERATORS_COLUMN_LATITUDE = "latitude";
    private static final String TOUROPERATORS_COLUMN_LONGITUDE = "longitude";
    private static final String TOUROPERATORS_COLUMN_EMAIL = "email";
    private static final String TOUROPERATORS_COLUMN_PHONE = "phone";
    private static final String TOUROPERATORS_COLUMN_WEBPAGE = "webpage";
    private static final String TOUROPERATORS_COLUMN_ADDRESS = "address";
    /**
     * Maps to the column named cityname; the constant is used under this spelling everywhere in
     * the class.
     */
    private static final String TOUROPERATORS_COLUNN_CITY = "cityname";
    /**
     * addTourOperator stores the caller's region id here, while addTourOperatorUnit always stores
     * 0.
     */
    private static final String TOUROPERATORS_COLUMN_REGIONID = "idregion";
    private static final String TOUROPERATORS_COLUMN_FACEBOOK = "facebook";
    private static final String TOUROPERATORS_COLUMN_INSTAGRAM = "instagram";

    // comments Table Columns names
    private static final String COMMENTS_COLUMN_ID = "id";
    private static final String COMMENTS_COLUMN_MESSAGE = "message";
    private static final String COMMENTS_COLUMN_USERNAME = "username";
    private static final String COMMENTS_COLUMN_DATE = "datecomment";
    /**
     * Comment sync flag: 0 selects the row in getCommentsToSync, and updateCommentSync sets it to
     * 1.
     */
    private static final String COMMENTS_COLUMN_SYNC = "synccomment";

    // config Table Columns names
    private static final String CONFIG_COLUMN_SYNC_ACTIVE = "syncactive";
    /**
     * Held as text in yyyy-MM-dd HH:mm:ss form; isActiveTimeBetweenSync parses it back with that
     * same pattern.
     */
    private static final String CONFIG_COLUMN_LAST_SYNC = "lastsync";
    /**
     * Same text, idregion, as the tour operators region column but in the config table;
     * getConfigRegionName joins it to region.id.
     */
    private static final String CONFIG_COLUMN_MY_REGION = "idregion";
    private static final String CONFIG_COLUMN_TOUROPERATORS_VERSION = "touroperatorsversion";
    private static final String CONFIG_COLUMN_USER_ENABLED = "userenabled";
    private static final String CONFIG_COLUMN_MY_TOUROPERATOR_NAME = "mytouroperatorname";

    // region Table Columns names
    private static final String REGION_COLUMN_ID = "id";
    private static final String REGION_COLUMN_NAME = "regionname";

    /**
     * A null CursorFactory gives default cursors; the database file is opened on the first
     * getReadableDatabase or getWritableDatabase call, which runs onCreate or onUpgrade as needed.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating Sightings table
        String CREATE_ANIMALREG_TABLE = "CREATE TABLE " + TABLE_ANIMALREG + "("
                + ANIMALREG_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ANIMALREG_COLUMN_NAME + " TEXT, "
                + ANIMALREG_COLUMN_DATE + "  TEXT, "
                + ANIMALREG_COLUMN_CREATIONDATE + " TEXT, "
                + ANIMALREG_COLUMN_LATITUDE + " REAL, "
                + ANIMALREG_COLUMN_LONGITUDE + " REAL, "
                + ANIMALREG_COLUMN_ACCURACY + " REAL, "
                + ANIMALREG_COLUMN_PLACENAME + " TEXT, "
                + ANIMALREG_COLUMN_ANIMALSNUMBER + " INTEGER, "
                + ANIMALREG_COLUMN_BABIESNUMBER + " INTEGER, "
                + ANIMALREG_COLUMN_OBS + " TEXT, "
                + ANIMALREG_COLUMN_PATHPHOTO1 + " TEXT, "
                + ANIMALREG_COLUMN_PATHPHOTO2 + " TEXT, "
                + ANIMALREG_COLUMN_PATHPHOTO3 + " TEXT, "
                + ANIMALREG_COLUMN_THUMBNAIL1 + " BLOB, "
                + ANIMALREG_COLUMN_THUMBNAIL2 + " BLOB, "
                + ANIMALREG_COLUMN_THUMBNAIL3 + " BLOB, "
                + ANIMALREG_COLUMN_SYNC + "  INTEGER, "
                + ANIMALREG_COLUMN_TOUROPERATORID + " INTEGER, "
                + ANIMALREG_COLUMN_TOUROPERATORNAME + " TEXT, "
                + ANIMALREG_COLUMN_ID_SERVER + " INTEGER, "
                + ANIMALREG_COLUMN_OBS_REVISOR + " TEXT, "
                + ANIMALREG_COLUMN_SYNC_PHOTO1 + " INTEGER, "
                + ANIMALREG_COLUMN_SYNC_PHOTO2 + " INTEGER, "
                + ANIMALREG_COLUMN_SYNC_PHOTO3 + " INTEGER, "
                + ANIMALREG_COLUMN_POINTS + " INTEGER, "
                + ANIMALREG_COLUMN_STRANDED + " INTEGER"
                + ")";
        // AUTOINCREMENT on id means SQLite never hands out a local id again after that row is
        // deleted, so new ids keep rising even after deleteAnimalsRegisters.
        db.execSQL(CREATE_ANIMALREG_TABLE);

        // Creating Users table
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + "("
                + USERS_COLUMN_ID + " INTEGER, "
                + USERS_COLUMN_USERNAME + " TEXT, "
                + USERS_COLUMN_PASSWORD + " TEXT, "
                + USERS_COLUMN_FIRSTNAME + " TEXT, "
                + USERS_COLUMN_LASTNAME + " TEXT, "
                + USERS_COLUMN_IDPROFILE + " INTEGER, "
                + USERS_COLUMN_COLLABORATIONCAT + " TEXT, "
                + USERS_COLUMN_COMPANY + " TEXT, "
                + USERS_COLUMN_REVIEW + " TEXT, "
                + USERS_COLUMN_FACEBOOK + " TEXT, "
                + USERS_COLUMN_INSTAGRAM + " TEXT, "
                + USERS_COLUMN_TOURMAIL + " TEXT, "
                + USERS_COLUMN_TOURPHONE + " TEXT, "
                + USERS_COLUMN_TOURDESC + " TEXT, "
                + USERS_COLUMN_TOURWEBPAGE + " TEXT, "
                + USERS_COLUMN_TOURADDRESS + " TEXT, "
                + USERS_COLUMN_TOURCITY + " TEXT, "
                + USERS_COLUMN_TOURLATITUDE + " REAL, "
                + USERS_COLUMN_TOURLONGITUDE + " REAL "
                + ")";
        // The users id is a plain INTEGER with no key, so it stores whatever account id
        // addUserAccount is given; every reader takes only the first row with LIMIT 1.
        db.execSQL(CREATE_USERS_TABLE);

        // Creating Tour Operators table
        String CREATE_TOUROPERATORS_TABLE = "CREATE TABLE " + TABLE_TOUROPERATORS + "("
                + TOUROPERATORS_COLUMN_ID + " INTEGER, "
                + TOUROPERATORS_COLUMN_NAME + "  TEXT, "
                + TOUROPERATORS_COLUMN_DESC + " TEXT, "
                + TOUROPERATORS_COLUMN_LATITUDE + " REAL, "
                + TOUROPERATORS_COLUMN_LONGITUDE + " REAL, "
                + TOUROPERATORS_COLUMN_EMAIL + " TEXT, "
                + TOUROPERATORS_COLUMN_WEBPAGE + " TEXT, "
                + TOUROPERATORS_COLUMN_PHONE + "  TEXT, "
                + TOUROPERATORS_COLUMN_ADDRESS + "  TEXT, "
                + TOUROPERATORS_COLUNN_CITY + " TEXT, "
                + TOUROPERATORS_COLUMN_REGIONID + " INTEGER, "
                + TOUROPERATORS_COLUMN_FACEBOOK + " TEXT, "
                + TOUROPERATORS_COLUMN_INSTAGRAM + " TEXT "
                + ")";
        // The id column is a plain INTEGER rather than a primary key, so it holds the operator id
        // supplied by the caller and duplicate ids are not rejected; SQLite's hidden rowid is
        // separate from it.
        db.execSQL(CREATE_TOUROPERATORS_TABLE);

        // initial data
        String INSERT_TOUROPERATORS = "insert into " + TABLE_TOUROPERATORS +
                "(" + TOUROPERATORS_COLUMN_ID + ", "
                + TOUROPERATORS_COLUMN_NAME + ", "
                + TOUROPERATORS_COLUMN_DESC + ", "
                + TOUROPERATORS_COLUMN_LATITUDE + ", "
                + TOUROPERATORS_COLUMN_LONGITUDE + ", "
                + TOUROPERATORS_COLUMN_EMAIL + ", "
                + TOUROPERATORS_COLUMN_WEBPAGE + ", "
                + TOUROPERATORS_COLUMN_PHONE + ", "
                + TOUROPERATORS_COLUMN_ADDRESS + ", "
                + TOUROPERATORS_COLUNN_CITY + ", "
                + TOUROPERATORS_COLUMN_REGIONID + ")"
                + " values(1, 'Operador Turístico Ejemplo', "
                + " 'Avistamiento de pingüinos, aves marinas, nutrias de mar, delfines y ballenas en Chiloé', "
                + " -41.929985, "
                + " -74.033583, "
                + " 'contacto@operador.example', "
                + " 'http://www.operador.example', "
                + " '900000000', "
                + " 'Dirección de ejemplo', "
                + " 'Ancud', "
                + " 10)";
        // Seeds one operator with id 1 in region 10, so the operator list and map have an entry
        // before any download; its facebook and instagram columns stay null, and
        // deleteTourOperators removes it along with the rest.
        db.execSQL(INSERT_TOUROPERATORS);

        // Creating comments table
        String CREATE_COMMENTS_TABLE = "CREATE TABLE " + TABLE_COMMENTS + "("
                + COMMENTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COMMENTS_COLUMN_MESSAGE + "  TEXT, "
                + COMMENTS_COLUMN_USERNAME + " TEXT, "
                + COMMENTS_COLUMN_DATE + " TEXT, "
                + COMMENTS_COLUMN_SYNC + " INTEGER "
                + ")";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes id an alias of rowid, so the value db.insert
        // returns in addComment is this id.
        db.execSQL(CREATE_COMMENTS_TABLE);

        // Creating Config table
        String CREATE_CONFIG_TABLE = "CREATE TABLE " + TABLE_CONFIG + "("
                + CONFIG_COLUMN_SYNC_ACTIVE + " INTEGER, "
                + CONFIG_COLUMN_LAST_SYNC + " TEXT, "
                + CONFIG_COLUMN_MY_REGION + " INTEGER, "
                + CONFIG_COLUMN_TOUROPERATORS_VERSION + " INTEGER, "
                + CONFIG_COLUMN_USER_ENABLED + " INTEGER, "
                + CONFIG_COLUMN_MY_TOUROPERATOR_NAME + " TEXT "
                + ")";
        // No key or id column; the table is meant to hold the single row inserted just below.
        db.execSQL(CREATE_CONFIG_TABLE);

        // initial data
        String INSERT_CONFIG = "insert into " + TABLE_CONFIG
                + "(" + CONFIG_COLUMN_SYNC_ACTIVE + ", "
                + CONFIG_COLUMN_LAST_SYNC + ", "
                + CONFIG_COLUMN_MY_REGION + ", "
                + CONFIG_COLUMN_TOUROPERATORS_VERSION + ", "
                + CONFIG_COLUMN_USER_ENABLED + ", "
                + CONFIG_COLUMN_MY_TOUROPERATOR_NAME + ") "
                + "values (1, '2017-12-14 12:00:00', 10, 1, 1,'')";
        // Seeds the one config row: sync active 1, a last-sync timestamp in the pattern
        // isActiveTimeBetweenSync parses, region 10 matching the seeded region row, tour operators
        // version 1, user enabled 1 and an empty operator name. Without this row every config
        // update would match nothing and every config read would return its fallback.
        db.execSQL(INSERT_CONFIG);

        // Regions Table
        String CREATE_REGION_TABLE = "CREATE TABLE " + TABLE_REGION + "("
                + REGION_COLUMN_ID + " INTEGER PRIMARY KEY, "
                + REGION_COLUMN_NAME + " TEXT "
                + ")";
        // Unlike the users and tour operators tables, region ids are a primary key, so a second
        // insert with the same id fails.
        db.execSQL(CREATE_REGION_TABLE);

        // Chile Regions
        String INSERT_REGION = "insert into " + TABLE_REGION
                + "(" + REGION_COLUMN_ID + ", "
                + REGION_COLUMN_NAME + ") "
                + "values(10,'X región de Los Lagos')";
        // getConfigRegionName needs a region row whose id equals config.idregion; this row pairs
        // with the seeded config value 10, otherwise the join yields no row and the name comes
        // back empty.
        db.execSQL(INSERT_REGION);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade users table
        if (newVersion > oldVersion) {
            // SQLiteOpenHelper routes downgrades to onDowngrade, so this branch is taken on every
            // upgrade. Each ALTER is guarded by hasColumn, so the same code works from any older
            // schema and can run again without a duplicate-column error.
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURMAIL)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURMAIL + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURPHONE)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURPHONE + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURDESC)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURDESC + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURWEBPAGE)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURWEBPAGE + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURADDRESS)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURADDRESS + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURCITY)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURCITY + " TEXT;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURLATITUDE)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURLATITUDE + " REAL;");
            if (!hasColumn(db, TABLE_USERS, USERS_COLUMN_TOURLONGITUDE)) db.execSQL("ALTER TABLE " + TABLE_USERS + " ADD COLUMN " + USERS_COLUMN_TOURLONGITUDE + " REAL;");
            // Upgrade touroperators table
            if (!hasColumn(db, TABLE_TOUROPERATORS, TOUROPERATORS_COLUMN_FACEBOOK)) db.execSQL("ALTER TABLE " + TABLE_TOUROPERATORS + " ADD COLUMN " + TOUROPERATORS_COLUMN_FACEBOOK + " TEXT;");
            if (!hasColumn(db, TABLE_TOUROPERATORS, TOUROPERATORS_COLUMN_INSTAGRAM)) db.execSQL("ALTER TABLE " + TABLE_TOUROPERATORS + " ADD COLUMN " + TOUROPERATORS_COLUMN_INSTAGRAM + " TEXT;");
        }
    }

    // True when an earlier schema version already has the column
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
        // getColumnIndex can report whether the column exists; -1 means it is absent.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        boolean found = cursor.getColumnIndex(column) != -1;
        cursor.close();
        return found;
    }

    // Animal Register Cell

    ArrayList<AnimalRegisterCell> getAnimalRegistersForCell() {
        // Builds the list of the 70 newest sightings, highest id first, for list cells; only
        // thumbnail1 is loaded, not the other two blobs.
        ArrayList<AnimalRegisterCell> listAnimalRegisters = new ArrayList<>();
        // Positions 0 to 6 in this SELECT are read by index below, for example getInt(6) is
        // syncregister; reordering the list means changing every getter call.
        String selectQuery = "SELECT id,animalregname,thumbnail1,creationdate,latitude,longitude,syncregister FROM "
                + TABLE_ANIMALREG
                + " ORDER BY " + ANIMALREG_COLUMN_ID
                + " DESC LIMIT 70";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                AnimalRegisterCell animalRegisterCell = new AnimalRegisterCell();
                animalRegisterCell.setId(cursor.getInt(0));
                animalRegisterCell.setName(cursor.getString(1));
                animalRegisterCell.setThumbnail(cursor.getBlob(2));
                animalRegisterCell.setRegisterDate(cursor.getString(3));
                animalRegisterCell.setLatitude(cursor.getDouble(4));
                animalRegisterCell.setLongitude(cursor.getDouble(5));
                animalRegisterCell.setSyncRegister(cursor.getInt(6));

                listAnimalRegisters.add(animalRegisterCell);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegisters;
    }

    // AnimalRegister CRUD

    AnimalRegisterTable getAnimalRegister(int id) {
        // Loads one sighting by local id and builds an AnimalRegisterTable from the 26 projected
        // columns, indices 0 to 25.
        SQLiteDatabase db = this.getReadableDatabase();

        // This array fixes the indices used below, with name at 0 and strandedanimal at 25;
        // inserting a column in the middle shifts every later index.
        Cursor cursor = db.query(TABLE_ANIMALREG, new String[]{ANIMALREG_COLUMN_NAME, ANIMALREG_COLUMN_DATE, ANIMALREG_COLUMN_CREATIONDATE, ANIMALREG_COLUMN_LATITUDE, ANIMALREG_COLUMN_LONGITUDE, ANIMALREG_COLUMN_ACCURACY, ANIMALREG_COLUMN_PLACENAME,
                        ANIMALREG_COLUMN_ANIMALSNUMBER, ANIMALREG_COLUMN_BABIESNUMBER, ANIMALREG_COLUMN_OBS, ANIMALREG_COLUMN_PATHPHOTO1, ANIMALREG_COLUMN_PATHPHOTO2, ANIMALREG_COLUMN_PATHPHOTO3, ANIMALREG_COLUMN_THUMBNAIL1, ANIMALREG_COLUMN_THUMBNAIL2, ANIMALREG_COLUMN_THUMBNAIL3,
                        ANIMALREG_COLUMN_SYNC, ANIMALREG_COLUMN_TOUROPERATORID, ANIMALREG_COLUMN_TOUROPERATORNAME, ANIMALREG_COLUMN_ID_SERVER, ANIMALREG_COLUMN_OBS_REVISOR, ANIMALREG_COLUMN_SYNC_PHOTO1, ANIMALREG_COLUMN_SYNC_PHOTO2, ANIMALREG_COLUMN_SYNC_PHOTO3,
                        ANIMALREG_COLUMN_POINTS, ANIMALREG_COLUMN_STRANDED
                }, ANIMALREG_COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // stranded stays 0 when the column is null, and also when its text does not parse, because
        // the NumberFormatException is caught and ignored.
        int stranded = 0;
        try {
            if (cursor.getString(25) != null) {
                stranded = Integer.parseInt(cursor.getString(25));
            }
        } catch (NumberFormatException ex) {
        }

        // Most numeric columns are read as strings and parsed, so columns 3, 4, 5, 7, 8, 16, 17,
        // 19 and 21 to 24 must be non-null for this call to succeed; a stored 0 parses to 0. The
        // three thumbnails are read as raw blobs.
        AnimalRegisterTable animalRegister = new AnimalRegisterTable(cursor.getString(0), cursor.getString(1), cursor.getString(2), Double.parseDouble(cursor.getString(3)),
                Double.parseDouble(cursor.getString(4)), Float.parseFloat(cursor.getString(5)), cursor.getString(6), Integer.parseInt(cursor.getString(7)),
                Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getBlob(13),
                cursor.getBlob(14), cursor.getBlob(15), Integer.parseInt(cursor.getString(16)), Integer.parseInt(cursor.getString(17)), cursor.getString(18),
                Integer.parseInt(cursor.getString(19)), cursor.getString(20), Integer.parseInt(cursor.getString(21)), Integer.parseInt(cursor.getString(22)), Integer.parseInt(cursor.getString(23)), Integer.parseInt(cursor.getString(24)),
                stranded);

        cursor.close();
        db.close();

        return animalRegister;
    }

    /**
     * Copies every column except id, which AUTOINCREMENT assigns; the rowid that insert returns is
     * not kept, so this method gives the caller no way to learn the new local id.
     */
    void addAnimalRegister(AnimalRegisterTable animalRegister) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_NAME, animalRegister.getAnimalRegName());
        values.put(ANIMALREG_COLUMN_DATE, animalRegister.getRegisterDate());
        values.put(ANIMALREG_COLUMN_CREATIONDATE, animalRegister.getCreationDate());
        values.put(ANIMALREG_COLUMN_LATITUDE, animalRegister.getLatitude());
        values.put(ANIMALREG_COLUMN_LONGITUDE, animalRegister.getLongitude());
        values.put(ANIMALREG_COLUMN_ACCURACY, animalRegister.getAccuracy());
        values.put(ANIMALREG_COLUMN_PLACENAME, animalRegister.getPlaceName());
        values.put(ANIMALREG_COLUMN_ANIMALSNUMBER, animalRegister.getAnimalsNumber());
        values.put(ANIMALREG_COLUMN_BABIESNUMBER, animalRegister.getBabiesNumber());
        values.put(ANIMALREG_COLUMN_OBS, animalRegister.getObservation());
        values.put(ANIMALREG_COLUMN_PATHPHOTO1, animalRegister.getPhoto1());
        values.put(ANIMALREG_COLUMN_PATHPHOTO2, animalRegister.getPhoto2());
        values.put(ANIMALREG_COLUMN_PATHPHOTO3, animalRegister.getPhoto3());
        values.put(ANIMALREG_COLUMN_THUMBNAIL1, animalRegister.getThumbnail1());
        values.put(ANIMALREG_COLUMN_THUMBNAIL2, animalRegister.getThumbnail2());
        values.put(ANIMALREG_COLUMN_THUMBNAIL3, animalRegister.getThumbnail3());
        values.put(ANIMALREG_COLUMN_SYNC, animalRegister.getSync());
        values.put(ANIMALREG_COLUMN_TOUROPERATORID, animalRegister.getTourOperatorIdentifier());
        values.put(ANIMALREG_COLUMN_TOUROPERATORNAME, animalRegister.getTourOperatorName());
        values.put(ANIMALREG_COLUMN_ID_SERVER, animalRegister.getIdServer());
        values.put(ANIMALREG_COLUMN_OBS_REVISOR, animalRegister.getRevisorComments());
        values.put(ANIMALREG_COLUMN_SYNC_PHOTO1, animalRegister.getSyncPhoto1());
        values.put(ANIMALREG_COLUMN_SYNC_PHOTO2, animalRegister.getSyncPhoto2());
        values.put(ANIMALREG_COLUMN_SYNC_PHOTO3, animalRegister.getSyncPhoto3());
        values.put(ANIMALREG_COLUMN_POINTS, animalRegister.getPoints());
        values.put(ANIMALREG_COLUMN_STRANDED, animalRegister.getStrandedAnimal());

        // Inserting Row
        db.insert(TABLE_ANIMALREG, null, values);

        db.close();
    }

    List<PointItem> getAnimalRegPoints() {
        // Builds map points for sightings in ascending id order; the sighting's local id travels
        // in the description field as text, not in the point's id.
        List<PointItem> listAnimalRegPoints = new ArrayList<>();
        // A row is kept only when both coordinates are non-zero; in SQL a null compared with != 0
        // is not true, so rows with null coordinates are dropped as well.
        String selectQuery = "SELECT latitude,longitude,animalregname,id FROM "
                + TABLE_ANIMALREG + " WHERE " + ANIMALREG_COLUMN_LATITUDE + " != 0 " + " AND " + ANIMALREG_COLUMN_LONGITUDE + " != 0 " + " ORDER BY " + ANIMALREG_COLUMN_ID + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PointItem pointItem = new PointItem();
                // Coordinates are read as strings and parsed; the WHERE clause above already
                // removes nulls, so a null never reaches the parse.
                pointItem.setLatitude(Double.parseDouble(cursor.getString(0)));
                pointItem.setLongitude(Double.parseDouble(cursor.getString(1)));
                pointItem.setNamePoint(cursor.getString(2));
                pointItem.setDescription(String.valueOf(cursor.getInt(3)));      // animalreg id
                listAnimalRegPoints.add(pointItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegPoints;
    }

    /**
     * queryNumEntries runs a COUNT(*) over the whole table; the long result is cast to int.
     */
    int getAnimalRegistersCounter() {
        int toReturn = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(db, TABLE_ANIMALREG);
        toReturn = (int) numEntries;
        db.close();
        return toReturn;
    }

    /**
     * Counts sightings whose sync value is 1, 2 or 3, passed as bound arguments; rows with 0, 4 or
     * any other value are left out. For example, rows with sync 0, 1, 3 and 4 give 2.
     */
    int getAnimalRegistersSyncCounter() {
        int toReturn = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        long numEntries;
        numEntries = DatabaseUtils.queryNumEntries(db, TABLE_ANIMALREG,
                ANIMALREG_COLUMN_SYNC + "=? OR " +
                        ANIMALREG_COLUMN_SYNC + "=? OR " +
                        ANIMALREG_COLUMN_SYNC + "=?",
                new String[]{"1", "2", "3"});
        toReturn = (int) numEntries;
        db.close();
        return toReturn;
    }

    /**
     * Each CASE adds 1 for a non-null photo path, so the result ranges from 0 to 3; an
     * empty-string path still counts as a photo. An id with no row skips the loop and returns 0.
     */
    int getAnimalRegNumPhotos(int animalRegId) {
        int totalPhotos = 0;
        String selectQuery = "SELECT ((CASE WHEN pathphoto1 IS NULL THEN 0 ELSE 1 END)"
                + " + (CASE WHEN pathphoto2 IS NULL THEN 0 ELSE 1 END)"
                + " + (CASE WHEN pathphoto3 IS NULL THEN 0 ELSE 1 END)) AS num_photos"
                + " FROM " + TABLE_ANIMALREG + " "
                + " WHERE " + ANIMALREG_COLUMN_ID + "=" + animalRegId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                totalPhotos = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return totalPhotos;
    }

    /**
     * Local ids of sightings still at sync 0 that have both coordinates non-zero, oldest first;
     * rows at a 0 coordinate are held back until they get a location.
     */
    List<Integer> getAnimalRegistersIdToSync() {
        List<Integer> listAnimalRegistersId = new ArrayList<>();
        String selectQuery = "SELECT " + ANIMALREG_COLUMN_ID
                + " FROM " + TABLE_ANIMALREG
                + " WHERE " + ANIMALREG_COLUMN_SYNC + " = 0 "
                + " AND " + ANIMALREG_COLUMN_LATITUDE + " != 0 "
                + " AND " + ANIMALREG_COLUMN_LONGITUDE + " != 0 "
                + " ORDER BY " + ANIMALREG_COLUMN_ID + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                listAnimalRegistersId.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegistersId;
    }

    /**
     * Returns server ids, not local ids, for every sighting that has a non-zero server id, newest
     * local row first.
     */
    List<Integer> getAnimalRegistersIdInServer() {
        List<Integer> listAnimalRegistersId = new ArrayList<>();
        String selectQuery = "SELECT " + ANIMALREG_COLUMN_ID_SERVER
                + " FROM " + TABLE_ANIMALREG
                + " WHERE " + ANIMALREG_COLUMN_ID_SERVER + " != 0 "
                + " AND " + ANIMALREG_COLUMN_ID_SERVER + " IS NOT NULL "
                + " ORDER BY " + ANIMALREG_COLUMN_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                listAnimalRegistersId.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegistersId;
    }

    /**
     * Local ids of sightings with a non-zero sync value where at least one photo slot has a path
     * but its flag is still 0. For example, path1 set with syncphoto1 1 and path2 set with
     * syncphoto2 0 qualifies; a slot whose flag is null fails the = 0 test and does not count.
     */
    List<Integer> getAnimalRegistersIdSyncNoSyncPhotos() {
        List<Integer> listAnimalRegistersId = new ArrayList<>();
        String selectQuery = "SELECT " + ANIMALREG_COLUMN_ID
                + " FROM " + TABLE_ANIMALREG
                + " WHERE " + ANIMALREG_COLUMN_SYNC + " != 0 "
                + " AND ( "
                + "(" + ANIMALREG_COLUMN_SYNC_PHOTO1 + " = 0 "
                + " AND " + ANIMALREG_COLUMN_PATHPHOTO1 + " IS NOT NULL) "
                + " OR (" + ANIMALREG_COLUMN_SYNC_PHOTO2 + " = 0 "
                + " AND " + ANIMALREG_COLUMN_PATHPHOTO2 + " IS NOT NULL) "
                + " OR (" + ANIMALREG_COLUMN_SYNC_PHOTO3 + " = 0 "
                + " AND " + ANIMALREG_COLUMN_PATHPHOTO3 + " IS NOT NULL) "
                + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                listAnimalRegistersId.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegistersId;
    }

    /**
     * Same filter as getAnimalRegistersIdToSync but for sync value 4, again excluding rows with a
     * 0 coordinate.
     */
    List<Integer> getAnimalRegistersIdToUpdate() {
        List<Integer> listAnimalRegistersId = new ArrayList<>();
        String selectQuery = "SELECT " + ANIMALREG_COLUMN_ID
                + " FROM " + TABLE_ANIMALREG
                + " WHERE " + ANIMALREG_COLUMN_SYNC + " = 4 "
                + " AND " + ANIMALREG_COLUMN_LATITUDE + " != 0 "
                + " AND " + ANIMALREG_COLUMN_LONGITUDE + " != 0 "
                + " ORDER BY " + ANIMALREG_COLUMN_ID + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                listAnimalRegistersId.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listAnimalRegistersId;
    }

    /**
     * Returns server ids, for every sighting at sync 1; these are the keys
     * updateAnimalRegisterValidation later matches on.
     */
    List<Integer> getAnimalRegistersIdToCheckValidation() {
        List<Integer> listAnimalRegisters = new ArrayList<>();
        String selectQuery = "SELECT " + ANIMALREG_COLUMN_ID_SERVER
                + " FROM " + TABLE_ANIMALREG
                + " WHERE " + ANIMALREG_COLUMN_SYNC + " = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                listAnimalRegisters.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return listAnimalRegisters;
    }

    /**
     * Returns only thumbnail1; the result is null when no row matches or the blob is null.
     */
    byte[] getAnimalRegisterThumbnailById(int registerId) {
        byte[] bytesQueryResult = null;
        String selectQuery = "SELECT thumbnail1 FROM "
                + TABLE_ANIMALREG + " WHERE " + ANIMALREG_COLUMN_ID + " = " + registerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                bytesQueryResult = cursor.getBlob(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return bytesQueryResult;
    }

    /**
     * Returns an empty string when no row matches, and null when the row exists but the column is
     * null.
     */
    String getAnimalRegisterCreationDateById(int registerId) {
        String stringQueryResult = "";
        String selectQuery = "SELECT creationdate FROM "
                + TABLE_ANIMALREG + " WHERE " + ANIMALREG_COLUMN_ID + " = " + registerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                stringQueryResult = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return stringQueryResult;
    }

    /**
     * isNull guards the read, so a null strandedanimal and a missing row both give 0.
     */
    int getAnimalRegisterStranded(int registerId) {
        int intQueryResult = 0;
        String selectQuery = "SELECT strandedanimal FROM "
                + TABLE_ANIMALREG + " WHERE " + ANIMALREG_COLUMN_ID + " = " + registerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (!cursor.isNull(0))
                    intQueryResult = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return intQueryResult;
    }

    /**
     * The int id is concatenated into the WHERE clause; an id with no row updates nothing and
     * raises no error.
     */
    void updateAnimalRegisterCreationDate(String newCreationDateToEdit, int registerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_CREATIONDATE, newCreationDateToEdit);

        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + registerId, null);
        db.close();
    }

    /**
     * Rewrites the user-editable fields of one sighting; the sync columns are not touched here, so
     * any change of sync state needs a separate updateAnimalRegisterSync call.
     */
    void updateAnimalRegisterInfo(String name, int animalsNumber, int babiesNumber, String observation, int stranded, int registerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_NAME, name);
        values.put(ANIMALREG_COLUMN_ANIMALSNUMBER, animalsNumber);
        values.put(ANIMALREG_COLUMN_BABIESNUMBER, babiesNumber);
        values.put(ANIMALREG_COLUMN_OBS, observation);
        values.put(ANIMALREG_COLUMN_STRANDED, stranded);
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + registerId, null);
        db.close();
    }

    /**
     * Moving a sighting to a 0 latitude or longitude removes it from the map points and from the
     * to-sync and to-update id lists, which all require non-zero coordinates.
     */
    void updateAnimalRegisterLocation(double newLatitude, double newLongitude, int registerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_LATITUDE, newLatitude);
        values.put(ANIMALREG_COLUMN_LONGITUDE, newLongitude);
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + registerId, null);
        db.close();
    }

    /**
     * Setting the server id and sync 1 in one update moves the row out of
     * getAnimalRegistersIdToSync, which needs 0, and into getAnimalRegistersIdToCheckValidation,
     * which needs 1, with no in-between state.
     */
    void updateAnimalRegisterIdFromServer(int idRegisterLocal, int idRegisterServer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_ID_SERVER, idRegisterServer);
        values.put(ANIMALREG_COLUMN_SYNC, 1);       // sync
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + idRegisterLocal, null);
        db.close();
    }

    /**
     * Writes any sync value as given; the id lists above select only the values 0, 1 and 4.
     */
    void updateAnimalRegisterSync(int registerLocalId, int sync) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_SYNC, sync);
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + registerLocalId, null);
        db.close();
    }

    /**
     * syncPhoto picks which of the three flags becomes 1; any value outside 1 to 3 leaves values
     * empty, and SQLiteDatabase.update throws IllegalArgumentException on empty values.
     */
    void updateAnimalRegisterPhotoSync(int registerId, int syncPhoto) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (syncPhoto == 1) {
            values.put(ANIMALREG_COLUMN_SYNC_PHOTO1, 1);
        } else if (syncPhoto == 2) {
            values.put(ANIMALREG_COLUMN_SYNC_PHOTO2, 1);
        } else if (syncPhoto == 3) {
            values.put(ANIMALREG_COLUMN_SYNC_PHOTO3, 1);
        }
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID + "=" + registerId, null);
        db.close();
    }

    /**
     * Matches on the server id, not the local id, and overwrites name, place name, reviewer
     * comments and the sync value with what is passed; every local row carrying that server id is
     * changed.
     */
    void updateAnimalRegisterValidation(int registerServerId, String name, String place, String comments, int validation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ANIMALREG_COLUMN_NAME, name);
        values.put(ANIMALREG_COLUMN_PLACENAME, place);
        values.put(ANIMALREG_COLUMN_OBS_REVISOR, comments);
        values.put(ANIMALREG_COLUMN_SYNC, validation);
        db.update(TABLE_ANIMALREG, values, ANIMALREG_COLUMN_ID_SERVER + "=" + registerServerId, null);
        db.close();
    }

    /**
     * The id is passed as a bound argument; an unknown id deletes nothing.
     */
    void deleteAnimalRegisterById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ANIMALREG, ANIMALREG_COLUMN_ID + " = ?", new String[]{Integer.toString(id)});
        db.close();
    }

    /**
     * A null WHERE clause deletes every sighting; the AUTOINCREMENT counter is kept, so later ids
     * continue above the highest used.
     */
    void deleteAnimalsRegisters() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ANIMALREG, null, null);
        db.close();
    }

    // User Account CRUD

    int getUsersCounter() {
        // COUNT(*) over users; the accessors below read only the first row, whatever this returns.
        int toReturn = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(db, TABLE_USERS);
        toReturn = (int) numEntries;
        db.close();
        return toReturn;
    }

    /**
     * Inserts only the core account columns; the review, social and t-prefixed profile columns
     * stay null until the update methods below fill them.
     */
    void addUserAccount(UserAccount userAccount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_ID, userAccount.getIdAccount());
        values.put(USERS_COLUMN_USERNAME, userAccount.getUsername());
        values.put(USERS_COLUMN_PASSWORD, userAccount.getPassword());
        values.put(USERS_COLUMN_FIRSTNAME, userAccount.getFirstName());
        values.put(USERS_COLUMN_LASTNAME, userAccount.getLastName());
        values.put(USERS_COLUMN_IDPROFILE, userAccount.getIdProfile());
        values.put(USERS_COLUMN_COLLABORATIONCAT, userAccount.getCollaborationCategory());
        values.put(USERS_COLUMN_COMPANY, userAccount.getMyCompany());

        // Inserting Row
        db.insert(TABLE_USERS, null, values);

        // The handle is closed before setConfigMyTourOperatorName opens its own; the operator name
        // is kept in the config row rather than in users.
        db.close();

        // set My TourOperator name in Config
        setConfigMyTourOperatorName(userAccount.getMyTourOperatorName());
    }

    UserAccount getUserAccount() {
        // If the table is empty, the loop is skipped and the UserAccount is returned as its
        // constructor left it, with no setter called.
        UserAccount userAccount = new UserAccount();
        String query = "SELECT " + USERS_COLUMN_ID
                + " ," + USERS_COLUMN_USERNAME
                + " ," + USERS_COLUMN_PASSWORD
                + " ," + USERS_COLUMN_FIRSTNAME
                + " ," + USERS_COLUMN_LASTNAME
                + " ," + USERS_COLUMN_IDPROFILE
                + " ," + USERS_COLUMN_COLLABORATIONCAT
                + " ," + USERS_COLUMN_COMPANY
                + " ," + USERS_COLUMN_REVIEW
                + " ," + USERS_COLUMN_FACEBOOK
                + " ," + USERS_COLUMN_INSTAGRAM
                + " FROM " + TABLE_USERS
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                userAccount.setIdAccount(cursor.getInt(0));
                userAccount.setUsername(cursor.getString(1));
                userAccount.setPassword(cursor.getString(2));
                userAccount.setFirstName(cursor.getString(3));
                userAccount.setLastName(cursor.getString(4));
                userAccount.setIdProfile(cursor.getInt(5));
                userAccount.setCollaborationCategory(cursor.getString(6));
                userAccount.setMyCompany(cursor.getString(7));
                userAccount.setPersonalReview(cursor.getString(8));
                userAccount.setFacebookProf(cursor.getString(9));
                userAccount.setInstagramProf(cursor.getString(10));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return userAccount;
    }

    int getUserId() {
        // Returns 0 when no user row exists.
        int userId = 0;
        String query = "SELECT " + USERS_COLUMN_ID
                + " FROM " + TABLE_USERS
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                userId = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return userId;
    }

    String getUserFullName() {
        // "Username" is returned when there is no user row; with a row, string concatenation turns
        // a null first or last name into the word null.
        String fullName = "Username";
        String selectQuery = "SELECT " + USERS_COLUMN_FIRSTNAME
                + "," + USERS_COLUMN_LASTNAME
                + " FROM " + TABLE_USERS
                + "  LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                fullName = cursor.getString(0) + " " + cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return fullName;
    }

    String getUserEmail() {
        // The username column is what this method returns as the email; "email" is the fallback
        // when no user row exists.
        String email = "email";
        String selectQuery = "SELECT " + USERS_COLUMN_USERNAME
                + " FROM " + TABLE_USERS
                + "  LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                email = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return email;
    }

    TourOperatorAccount getTourOperatorAccount() {
        // Reads the user's own operator profile; latitude and longitude are read as strings, and a
        // null coordinate becomes 0 instead of being parsed.
        TourOperatorAccount tourOperatorAccount = new TourOperatorAccount();
        String query = "SELECT " + USERS_COLUMN_TOURMAIL
                + " ," + USERS_COLUMN_TOURPHONE
                + " ," + USERS_COLUMN_TOURDESC
                + " ," + USERS_COLUMN_TOURWEBPAGE
                + " ," + USERS_COLUMN_FACEBOOK
                + " ," + USERS_COLUMN_INSTAGRAM
                + " ," + USERS_COLUMN_TOURADDRESS
                + " ," + USERS_COLUMN_TOURCITY
                + " ," + USERS_COLUMN_TOURLATITUDE
                + " ," + USERS_COLUMN_TOURLONGITUDE
                + " FROM " + TABLE_USERS
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                tourOperatorAccount.setEmail(cursor.getString(0));
                tourOperatorAccount.setPhone(cursor.getString(1));
                tourOperatorAccount.setDescription(cursor.getString(2));
                tourOperatorAccount.setWebsite(cursor.getString(3));
                tourOperatorAccount.setFacebook(cursor.getString(4));
                tourOperatorAccount.setInstagram(cursor.getString(5));
                tourOperatorAccount.setAddress(cursor.getString(6));
                tourOperatorAccount.setCity(cursor.getString(7));
                if (cursor.getString(8) != null) {
                    tourOperatorAccount.setLatitude(Double.parseDouble(cursor.getString(8)));
                } else {
                    tourOperatorAccount.setLatitude(0);
                }
                if (cursor.getString(9) != null) {
                    tourOperatorAccount.setLongitude(Double.parseDouble(cursor.getString(9)));
                } else {
                    tourOperatorAccount.setLongitude(0);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return tourOperatorAccount;
    }

    PointItem getTourOperatorLocation() {
        // Same null-to-0 handling as getTourOperatorAccount, but only for the two coordinates.
        PointItem tourOperatorLocation = new PointItem();
        String query = "SELECT " + USERS_COLUMN_TOURLATITUDE
                + " ," + USERS_COLUMN_TOURLONGITUDE
                + " FROM " + TABLE_USERS
                + " LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null) {
                    tourOperatorLocation.setLatitude(Double.parseDouble(cursor.getString(0)));
                } else {
                    tourOperatorLocation.setLatitude(0);
                }
                if (cursor.getString(1) != null) {
                    tourOperatorLocation.setLongitude(Double.parseDouble(cursor.getString(1)));
                } else {
                    tourOperatorLocation.setLongitude(0);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return tourOperatorLocation;
    }

    /**
     * This update and the user updates that follow it have no WHERE clause, so they change every
     * row in users; with one account, that is its row.
     */
    void updateUserFirstName(String newFirstNameToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_FIRSTNAME, newFirstNameToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserLastName(String newLastNameToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_LASTNAME, newLastNameToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserProfile(int newIdProfile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_IDPROFILE, newIdProfile);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserCollaborationCategory(String newCollaborationCatToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_COLLABORATIONCAT, newCollaborationCatToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserCompany(String newCompanyToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_COMPANY, newCompanyToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    /**
     * Writes the same facebookprof column that updateTourOperatorData also writes, so the latest
     * of the two calls wins.
     */
    void updateUserFacebookProfile(String newFacebookProfileToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_FACEBOOK, newFacebookProfileToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserInstagramProfile(String newInstagramProfileToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_INSTAGRAM, newInstagramProfileToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    void updateUserPersonalReview(String newPersonalReviewToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_REVIEW, newPersonalReviewToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    /**
     * Rewrites all eight profile text fields in one update; the social values go into the same
     * columns the personal profile setters use, so the two profiles share them.
     */
    void updateTourOperatorData(String newEmailToEdit, String newPhoneToEdit, String newWebsiteToEdit,
                                String newFacebookToEdit, String newInstagramToEdit,
                                String newDescriptionToEdit, String newAddressToEdit, String newCityToEdit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_TOURMAIL, newEmailToEdit);
        values.put(USERS_COLUMN_TOURPHONE, newPhoneToEdit);
        values.put(USERS_COLUMN_TOURWEBPAGE, newWebsiteToEdit);
        values.put(USERS_COLUMN_FACEBOOK, newFacebookToEdit);
        values.put(USERS_COLUMN_INSTAGRAM, newInstagramToEdit);
        values.put(USERS_COLUMN_TOURDESC, newDescriptionToEdit);
        values.put(USERS_COLUMN_TOURADDRESS, newAddressToEdit);
        values.put(USERS_COLUMN_TOURCITY, newCityToEdit);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    /**
     * Stores the coordinates as REAL; getTourOperatorAccount and getTourOperatorLocation read them
     * back and map null to 0.
     */
    void updateTourOperatorLocation(double newLatitude, double newLongitude) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERS_COLUMN_TOURLATITUDE, newLatitude);
        values.put(USERS_COLUMN_TOURLONGITUDE, newLongitude);
        db.update(TABLE_USERS, values, null, null);
        db.close();
    }

    /**
     * Removes every user row; the operator name stored in config by addUserAccount is not cleared
     * here.
     */
    void deleteUserAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USERS, null, null);
        db.close();
    }

    // Tour Operators CRUD

    List<ObjectItem> getTourOperatorsList() {
        // Returns id and name pairs sorted by name ascending; with SQLite's default BINARY
        // collation, uppercase letters sort before lowercase.
        List<ObjectItem> listTourOperators = new ArrayList<>();
        String query = "SELECT " + TOUROPERATORS_COLUMN_ID + "," + TOUROPERATORS_COLUMN_NAME
                + " FROM " + TABLE_TOUROPERATORS
                + " ORDER BY " + TOUROPERATORS_COLUMN_NAME + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ObjectItem objectItem = new ObjectItem();
                objectItem.setId(cursor.getInt(0));
                objectItem.setName(cursor.getString(1));
                listTourOperators.add(objectItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listTourOperators;
    }

    /**
     * Requires an operator row with this id; on an empty cursor, moveToFirst leaves it on no row
     * and getString throws.
     */
    String getTourOperatorNameById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TOUROPERATORS, new String[]{TOUROPERATORS_COLUMN_NAME}, TOUROPERATORS_COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        String tourOperatorName = cursor.getString(0);
        cursor.close();
        db.close();
        return tourOperatorName;
    }

    List<PointItem> getTourOperatorPoints() {
        // Map points for tour operators; unlike the sighting points, the operator id goes into the
        // point's id and its description holds real text.
        List<PointItem> listTourOperatorPoints = new ArrayList<>();
        // Zero and null coordinates are both filtered out, so the parse calls below never see
        // null.
        String selectQuery = "SELECT " + TOUROPERATORS_COLUMN_LATITUDE
                + "," + TOUROPERATORS_COLUMN_LONGITUDE
                + "," + TOUROPERATORS_COLUMN_NAME
                + "," + TOUROPERATORS_COLUMN_DESC
                + "," + TOUROPERATORS_COLUMN_ID
                + " FROM " + TABLE_TOUROPERATORS
                + " WHERE " + TOUROPERATORS_COLUMN_LATITUDE + " != 0"
                + " AND " + TOUROPERATORS_COLUMN_LONGITUDE + " != 0"
                + " AND " + TOUROPERATORS_COLUMN_LATITUDE + " IS NOT NULL"
                + " AND " + TOUROPERATORS_COLUMN_LONGITUDE + " IS NOT NULL"
                + " ORDER BY " + TOUROPERATORS_COLUMN_ID + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PointItem pointItem = new PointItem();
                pointItem.setLatitude(Double.parseDouble(cursor.getString(0)));
                pointItem.setLongitude(Double.parseDouble(cursor.getString(1)));
                pointItem.setNamePoint(cursor.getString(2));
                pointItem.setDescription(cursor.getString(3));
                pointItem.setId(cursor.getInt(4)); // tour operator id
                listTourOperatorPoints.add(pointItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listTourOperatorPoints;
    }

    /**
     * Like getTourOperatorNameById, this assumes the id exists; the id is set from the argument,
     * not read from the row.
     */
    PointItem getTourOperatorInformation(int tourOperatorId) {
        PointItem pointItem = new PointItem();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TOUROPERATORS, new String[]{TOUROPERATORS_COLUMN_DESC, TOUROPERATORS_COLUMN_EMAIL,
                        TOUROPERATORS_COLUMN_WEBPAGE, TOUROPERATORS_COLUMN_PHONE, TOUROPERATORS_COLUMN_ADDRESS, TOUROPERATORS_COLUNN_CITY,
                        TOUROPERATORS_COLUMN_FACEBOOK, TOUROPERATORS_COLUMN_INSTAGRAM}, TOUROPERATORS_COLUMN_ID + "=?",
                new String[]{String.valueOf(tourOperatorId)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        pointItem.setId(tourOperatorId);
        pointItem.setDescription(cursor.getString(0));
        pointItem.setEmail(cursor.getString(1));
        pointItem.setWebpage(cursor.getString(2));
        pointItem.setPhone(cursor.getString(3));
        pointItem.setAddress(cursor.getString(4));
        pointItem.setCityName(cursor.getString(5));
        pointItem.setFacebook(cursor.getString(6));
        pointItem.setInstagram(cursor.getString(7));
        cursor.close();
        db.close();
        return pointItem;
    }

    /**
     * Returns the rowid from insert cast to int, or -1 on failure; because id is not a key column,
     * that rowid is generally not the operator id stored in the row. The social columns are not
     * written here.
     */
    int addTourOperator(PointItem tourOperater, int regionId) {
        int tourOperatorId;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TOUROPERATORS_COLUMN_ID, tourOperater.getId());
        values.put(TOUROPERATORS_COLUMN_NAME, tourOperater.getNamePoint());
        values.put(TOUROPERATORS_COLUMN_DESC, tourOperater.getDescription());
        values.put(TOUROPERATORS_COLUMN_LATITUDE, tourOperater.getLatitude());
        values.put(TOUROPERATORS_COLUMN_LONGITUDE, tourOperater.getLongitude());
        values.put(TOUROPERATORS_COLUNN_CITY, tourOperater.getCityName());
        values.put(TOUROPERATORS_COLUMN_EMAIL, tourOperater.getEmail());
        values.put(TOUROPERATORS_COLUMN_WEBPAGE, tourOperater.getWebpage());
        values.put(TOUROPERATORS_COLUMN_PHONE, tourOperater.getPhone());
        values.put(TOUROPERATORS_COLUMN_ADDRESS, tourOperater.getAddress());
        values.put(TOUROPERATORS_COLUMN_REGIONID, regionId);

        // Inserting Row
        tourOperatorId = (int) db.insert(TABLE_TOUROPERATORS, null, values);
        db.close();

        return tourOperatorId;
    }

    /**
     * Same insert as addTourOperator, but it also writes facebook and instagram and always stores
     * region 0.
     */
    int addTourOperatorUnit(PointItem tourOperater) {
        int tourOperatorId;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TOUROPERATORS_COLUMN_ID, tourOperater.getId());
        values.put(TOUROPERATORS_COLUMN_NAME, tourOperater.getNamePoint());
        values.put(TOUROPERATORS_COLUMN_DESC, tourOperater.getDescription());
        values.put(TOUROPERATORS_COLUMN_LATITUDE, tourOperater.getLatitude());
        values.put(TOUROPERATORS_COLUMN_LONGITUDE, tourOperater.getLongitude());
        values.put(TOUROPERATORS_COLUNN_CITY, tourOperater.getCityName());
        values.put(TOUROPERATORS_COLUMN_EMAIL, tourOperater.getEmail());
        values.put(TOUROPERATORS_COLUMN_WEBPAGE, tourOperater.getWebpage());
        values.put(TOUROPERATORS_COLUMN_PHONE, tourOperater.getPhone());
        values.put(TOUROPERATORS_COLUMN_ADDRESS, tourOperater.getAddress());
        values.put(TOUROPERATORS_COLUMN_REGIONID, 0);
        values.put(TOUROPERATORS_COLUMN_FACEBOOK, tourOperater.getFacebook());
        values.put(TOUROPERATORS_COLUMN_INSTAGRAM, tourOperater.getInstagram());

        // Inserting Row
        tourOperatorId = (int) db.insert(TABLE_TOUROPERATORS, null, values);
        db.close();

        return tourOperatorId;
    }

    /**
     * Deletes every operator row, including the one seeded in onCreate.
     */
    void deleteTourOperators() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TOUROPERATORS, null, null);
        db.close();
    }

    // Comments CRUD

    List<ChatComment> getComments() {
        // Returns all comments newest first by id; the id itself is not read into the ChatComment.
        List<ChatComment> listComments = new ArrayList<>();
        String selectQuery = "SELECT " + COMMENTS_COLUMN_MESSAGE + ","
                + COMMENTS_COLUMN_USERNAME + ","
                + COMMENTS_COLUMN_DATE + ","
                + COMMENTS_COLUMN_SYNC
                + " FROM " + TABLE_COMMENTS
                + " ORDER BY " + COMMENTS_COLUMN_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChatComment chatComment = new ChatComment();
                chatComment.setMessageText(cursor.getString(0));
                chatComment.setMessageUser(cursor.getString(1));
                chatComment.setMessageTime(cursor.getString(2));
                chatComment.setSyncComment(cursor.getInt(3));
                listComments.add(chatComment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listComments;
    }

    /**
     * Comments still at sync 0, built with id, message and date; the username is not read because
     * only those three columns are selected.
     */
    List<ChatComment> getCommentsToSync() {
        List<ChatComment> listComments = new ArrayList<>();
        String selectQuery = "SELECT " + COMMENTS_COLUMN_ID
                + "," + COMMENTS_COLUMN_MESSAGE
                + "," + COMMENTS_COLUMN_DATE
                + " FROM " + TABLE_COMMENTS
                + " WHERE " + COMMENTS_COLUMN_SYNC + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChatComment chatComment = new ChatComment(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2));
                listComments.add(chatComment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listComments;
    }

    /**
     * Counts comments whose stored date text contains today's date as dd-MM-yyyy anywhere, because
     * of the % on both sides; a value such as today's dd-MM-yyyy followed by a time matches, while
     * a date stored in another pattern never does. DateFormat.format uses the device's time zone.
     */
    int getCommentsNumberEnteredToday() {
        long numEntriesToday = 0;
        int toReturn = 0;
        // date of today in dd-MM-yyyy format
        long dateToday = new Date().getTime();
        String logdate = DateFormat.format("dd-MM-yyyy", dateToday).toString();
        // count entries
        SQLiteDatabase db = this.getReadableDatabase();
        numEntriesToday = DatabaseUtils.queryNumEntries(db, TABLE_COMMENTS, COMMENTS_COLUMN_DATE + " LIKE '%" + logdate + "%'");
        toReturn = (int) numEntriesToday;
        db.close();
        return toReturn;
    }

    /**
     * Returns the new comment id, since the AUTOINCREMENT key aliases rowid, or -1 if the insert
     * fails; updateCommentSync takes this id.
     */
    int addComment(ChatComment comment) {
        int insertId = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COMMENTS_COLUMN_MESSAGE, comment.getMessageText());
        values.put(COMMENTS_COLUMN_USERNAME, comment.getMessageUser());
        values.put(COMMENTS_COLUMN_DATE, comment.getMessageTime());
        values.put(COMMENTS_COLUMN_SYNC, comment.getSyncComment());

        insertId = (int) db.insert(TABLE_COMMENTS, null, values);
        db.close();
        return insertId;
    }

    /**
     * Marks one comment as sent; an unknown id updates nothing.
     */
    void updateCommentSync(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COMMENTS_COLUMN_SYNC, 1);
        db.update(TABLE_COMMENTS, values, COMMENTS_COLUMN_ID + "=" + id, null);
        db.close();
    }

    /**
     * Deletes by exact match on the date text, so every comment that stored the same date string
     * is removed.
     */
    void deleteCommentByDate(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMMENTS, COMMENTS_COLUMN_DATE + " = ?", new String[]{date});
        db.close();
    }

    /**
     * Clears the whole comments table.
     */
    void deleteComments() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMMENTS, null, null);
        db.close();
    }


    // Config CRUD

    void enableSyncConfig() {
        // Sets the flag on the config row; getSyncState reads it back.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMN_SYNC_ACTIVE, 1);
        db.update(TABLE_CONFIG, values, null, null);
        db.close();
    }

    void disableSyncConfig() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMN_SYNC_ACTIVE, 0);
        db.update(TABLE_CONFIG, values, null, null);
        db.close();
    }

    /**
     * Returns 0 when the config row is missing, the same value disableSyncConfig writes.
     */
    int getSyncState() {
        int syncState = 0;
        String selectQuery = "SELECT " + CONFIG_COLUMN_SYNC_ACTIVE
                + " FROM " + TABLE_CONFIG
                + " LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                syncState = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return syncState;
    }

    /**
     * Implicit join of region and config on the region id; it returns an empty string when no
     * region row matches, and the last match if there are several config rows.
     */
    String getConfigRegionName() {
        String regionName = "";
        String selectQuery = "SELECT r." + REGION_COLUMN_NAME
                + " FROM " + TABLE_REGION + " r, " + TABLE_CONFIG + " c "
                + " WHERE c." + CONFIG_COLUMN_MY_REGION + " = r." + REGION_COLUMN_ID;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                regionName = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return regionName;
    }

    /**
     * Reads the config region id, or 0 if there is no config row; with several rows the loop keeps
     * the last one.
     */
    int getConfigRegionId() {
        int regionId = 0;
        String selectQuery = "SELECT " + CONFIG_COLUMN_MY_REGION
                + " FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                regionId = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return regionId;
    }

    /**
     * Returns 0 when no config row exists; onCreate seeds 1.
     */
    int getConfigTourOperatorsVersion() {
        int tourOperatorsVersion = 0;
        String selectQuery = "SELECT " + CONFIG_COLUMN_TOUROPERATORS_VERSION
                + " FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                tourOperatorsVersion = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return tourOperatorsVersion;
    }

    /**
     * Writes the version to every config row.
     */
    void updateConfigTourOperatorsVersion(int tourOperatorsVersion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMN_TOUROPERATORS_VERSION, tourOperatorsVersion);
        db.update(TABLE_CONFIG, values, null, null);
        db.close();
    }

    /**
     * Used only by isActiveTimeBetweenSync; it returns an empty string when there is no config
     * row.
     */
    private String getConfigLastSync() {
        String lastsyncDate = "";
        String selectQuery = "SELECT " + CONFIG_COLUMN_LAST_SYNC
                + " FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                lastsyncDate = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lastsyncDate;
    }

    /**
     * Returns true when more than two whole minutes have passed since the stored last sync.
     */
    boolean isActiveTimeBetweenSync() {
        // Current Date
        Calendar cal = Calendar.getInstance();
        // Formatting the current time and parsing it back drops the milliseconds, so both dates
        // share the same one-second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = sdf.format(cal.getTime());
        Date d1 = null;
        Date d2 = null;
        long minutes = 0;
        try {
            d1 = sdf.parse(formattedDate);
            d2 = sdf.parse(getConfigLastSync());
            long difference = d1.getTime() - d2.getTime();
            // convert truncates toward zero: 2 minutes 59 seconds gives 2 and the result is false,
            // 3 minutes gives true, and a last sync in the future gives a negative value and
            // false.
            minutes = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            // On a parse failure, such as an empty or malformed stored value, minutes stays 0 and
            // the method returns false.
            e.printStackTrace();
        }
        return minutes > 2;
    }

    /**
     * The value must follow the yyyy-MM-dd HH:mm:ss pattern; otherwise isActiveTimeBetweenSync
     * fails to parse it and keeps returning false until a parsable value is written.
     */
    void setConfigLastSync(String stringNewLastSync) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMN_LAST_SYNC, stringNewLastSync);
        db.update(TABLE_CONFIG, values, null, null);
        db.close();
    }

    /**
     * Returns an empty string when no config row exists, and null if the stored name is null.
     */
    String getConfigMyTourOperatorName() {
        String tourOperatorName = "";
        String selectQuery = "SELECT " + CONFIG_COLUMN_MY_TOUROPERATOR_NAME
                + " FROM " + TABLE_CONFIG;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                tourOperatorName = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return tourOperatorName;
    }

    /**
     * Called by addUserAccount after the user row is inserted; it overwrites the name on every
     * config row.
     */
    void setConfigMyTourOperatorName(String tourOperatorName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONFIG_COLUMN_MY_TOUROPERATOR_NAME, tourOperatorName);
        db.update(TABLE_CONFIG, values, null, null);
        db.close();
    }

}
