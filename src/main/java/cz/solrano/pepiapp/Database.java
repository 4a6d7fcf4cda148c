/*
 * Keeps a local SQLite copy of the app's content: sections, articles and their texts, images,
 * videos, buttons, contact modules, forms and vouchers. Data arrives as JSON arrays through
 * updateSekce and updateVouchers. Each of these empties its tables and reinserts every row. The
 * getters read the rows back as model objects, keyed either by section id or by article id. The
 * constructor opens the database, patches an older clanky table and runs onCreate, whose
 * statements all use IF NOT EXISTS so they can run again safely. Each reader opens its own handle
 * and closes it before returning, and getVouchers also reads per-voucher flags from
 * SharedPreferences through the stored Context.
 */
package cz.solrano.pepiapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new file and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in the file.
 */
public class Database extends SQLiteOpenHelper {
	/**
	 * Version written into the database file. Raising it makes SQLiteOpenHelper call onUpgrade on
	 * the next open, and here that only adds missing tables.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Kept for getVouchers, which needs it to reach SharedPreferences. It is package-private and
	 * set once in the constructor.
	 */
	Context context;
	
	/**
	 * File name that the helper opens in the app's database directory.
	 */
	private static final String DATABASE_NAME = "aplicationData";

	/**
	 * Table names. Most child tables link to a section through a sekce column and, for article
	 * content, through id_clanku; these are plain integer columns, not declared foreign keys.
	 */
	private static final String TABLE_SEKCE = "sekce";
	private static final String TABLE_CLANKY = "clanky";
	private static final String TABLE_TEXTY = "texty";
	private static final String TABLE_OBRAZKY = "obrazky";
	private static final String TABLE_VIDEA = "videa";
	private static final String TABLE_ODKAZY = "odkazy";
	private static final String TABLE_RSS = "rss";
	private static final String TABLE_GPS = "gps";
	private static final String TABLE_GALLERYSEPARATOR = "separatory";
	private static final String TABLE_TELEFONY = "telefony";
	private static final String TABLE_GPS_BUTTON = "gps_buttons";
	private static final String TABLE_EMAIL_BUTTON = "email_buttons";
	private static final String TABLE_LINK_BUTTON = "link_buttons";
	private static final String TABLE_CONTACT_MODULES = "contact_modules";
	private static final String TABLE_FORMULAR = "formular";
	private static final String TABLE_FORMULAR_FIELDS = "formular_fields";
	private static final String TABLE_FIELDS_ITEMS = "formular_fields_items";
	private static final String TABLE_VOUCHERS = "vouchers";

	/**
	 * Columns of the sekce table. KEY_SKRYT_PRVNI_IMAGE is the clanky column that the constructor
	 * adds to older files.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_JMENO = "jmeno";
	private static final String KEY_TYP = "typ";
	private static final String KEY_IKONA = "ikona";
	private static final String KEY_PORADI = "poradi";
	private static final String KEY_ZOBRAZIT = "zobrazit";
	private static final String KEY_SKRYT_OBRAZKY = "skryt_obrazky";
	private static final String KEY_SKRYT_PRVNI_IMAGE = "skryt_prvni_obrazek";

	/**
	 * Column names repeat across groups (id, sekce, poradi, typ) because each group names columns
	 * of a different table. Only the table name in a query tells them apart.
	 */
	private static final String KEY_CLANKY_ID = "id";
	private static final String KEY_CLANKY_ID_SEKCE = "id_sekce";
	private static final String KEY_CLANKY_NADPIS = "nadpis";
	private static final String KEY_CLANKY_PORADI = "poradi";
	private static final String KEY_CLANKY_DATUM = "datum";
	private static final String KEY_CLANKY_TYP = "typ";
	private static final String KEY_CLANKY_ZOBRAZIT = "zobrazit";

	private static final String KEY_ODKAZY_SEKCE = "sekce";
	private static final String KEY_ODKAZY_LINK = "link";

	private static final String KEY_GPS_SEKCE = "sekce";
	private static final String KEY_GPS_LON = "longitude";
	private static final String KEY_GPS_LAT = "latitude";

	private static final String KEY_TELEFONY_SEKCE = "sekce";
	private static final String KEY_TELEFONY_CISLO = "tel_cislo";
	private static final String KEY_TELEFONY_TEXT = "tel_text";
	private static final String KEY_TELEFONY_PORADI = "poradi";
	private static final String KEY_TELEFONY_ID_CLANKU = "id_clanku";

	private static final String KEY_GPS_BUTTON_SEKCE = "sekce";
	/**
	 * The column is spelled longitue here and in the contact module group. Queries must use these
	 * constants, not KEY_GPS_LON, which names the gps table's longitude column.
	 */
	private static final String KEY_GPS_BUTTON_LON = "longitue";
	private static final String KEY_GPS_BUTTON_LAT = "latitude";
	private static final String KEY_GPS_BUTTON_TEXT = "text";
	private static final String KEY_GPS_BUTTON_PORADI = "poradi";
	private static final String KEY_GPS_BUTTON_ID_CLANKU = "id_clanku";

	private static final String KEY_EMAIL_BUTTON_SEKCE = "sekce";
	private static final String KEY_EMAIL_BUTTON_EMAIL = "email";
	private static final String KEY_EMAIL_BUTTON_TEXT = "text";
	private static final String KEY_EMAIL_BUTTON_PORADI = "poradi";
	private static final String KEY_EMAIL_BUTTON_ID_CLANKU = "id_clanku";

	private static final String KEY_CONTACT_MODULE_SEKCE = "sekce";
	private static final String KEY_CONTACT_MODULE_GPS_LON = "longitue";
	private static final String KEY_CONTACT_MODULE_GPS_LAT = "latitude";
	private static final String KEY_CONTACT_MODULE_PHONE = "telefon";
	private static final String KEY_CONTACT_MODULE_EMAIL = "email";
	private static final String KEY_CONTACT_MODULE_ODKAZ = "odkaz";
	private static final String KEY_CONTACT_MODULE_PORADI = "poradi";
	private static final String KEY_CONTACT_MODULE_ID_CLANKU = "id_clanku";

	private static final String KEY_LINK_BUTTON_SEKCE = "sekce";
	private static final String KEY_LINK_BUTTON_TEXT = "text";
	private static final String KEY_LINK_BUTTON_PORADI = "poradi";
	private static final String KEY_LINK_BUTTON_ODKAZ = "odkaz";
	private static final String KEY_LINK_BUTTON_ID_CLANKU = "id_clanku";

	private static final String KEY_RSS_LINK = "link";
	private static final String KEY_RSS_SEKCE = "sekce";

	private static final String KEY_TEXTY_TEXT = "text";
	private static final String KEY_TEXTY_ID_CLANKU = "id_clanku";
	private static final String KEY_TEXTY_SEKCE = "sekce";
	private static final String KEY_TEXTY_PORADI = "poradi";

	private static final String KEY_VIDEA_SEKCE = "sekce";
	private static final String KEY_VIDEA_LINK = "link";
	private static final String KEY_VIDEA_ID_CLANKU = "id_clanku";
	private static final String KEY_VIDEA_PORADI = "poradi";

	private static final String KEY_OBRAZKY_SEKCE = "sekce";
	private static final String KEY_OBRAZKY_URL = "url";
	private static final String KEY_OBRAZKY_ID_CLANKU = "id_clanku";
	private static final String KEY_OBRAZKY_PORADI = "poradi";

	private static final String KEY_GALLERYSEPARATOR_SEKCE = "sekce";
	private static final String KEY_GALLERYSEPARATOR_TEXT = "text";
	private static final String KEY_GALLERYSEPARATOR_PORADI = "poradi";

	/**
	 * formular has one row per form section, keyed by sekce. formular_fields rows belong to a form
	 * through sekce, and formular_fields_items rows belong to a field through field.
	 */
	private static final String KEY_FORMULAR_SEKCE = "sekce";
	private static final String KEY_FORMULAR_EMAIL = "email";
	private static final String KEY_FORMULAR_CONFIRM = "confirm";

	private static final String KEY_FORMULAR_FIELDS_ID = "id";
	private static final String KEY_FORMULAR_FIELDS_SEKCE = "sekce";
	private static final String KEY_FORMULAR_FIELDS_NAZEV = "nazev";
	private static final String KEY_FORMULAR_FIELDS_TYP = "typ";
	private static final String KEY_FORMULAR_FIELDS_PORADI = "poradi";

	private static final String KEY_FIELDS_ITEMS_FIELD = "field";
	private static final String KEY_FIELDS_ITEMS_NAZEV = "nazev";
	private static final String KEY_FIELDS_ITEMS_PORADI = "poradi";

	/**
	 * platnost holds the validity date as text in yyyy-MM-dd HH:mm:ss form. getVouchers and
	 * getVoucher parse it into a Date.
	 */
	private static final String KEY_VOUCHER_ID = "id";
	private static final String KEY_VOUCHER_NAZEV = "nazev";
	private static final String KEY_VOUCHER_POPIS = "popis";
	private static final String KEY_VOUCHER_IMG = "img";
	private static final String KEY_VOUCHER_PLATNOST = "platnost";

	
	/**
	 * Getting the writable database here runs onCreate for a brand-new file before the checks
	 * below, so the tables exist by the time they are queried.
	 */
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
		
		SQLiteDatabase db = this.getWritableDatabase();
				 // The clanky patch runs only when contact_modules exists, that is, for an
				 // existing file whose clanky table may lack skryt_prvni_obrazek.
				 Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='contact_modules'",null);
				 if (cursor.moveToFirst()) {
					 
				  Cursor clankyCursor = db.rawQuery("SELECT * FROM clanky",null);
				  // getColumnIndex returns -1 for an absent column. SELECT * is used only to get
				  // the column list. The ALTER appends the column, and existing rows get NULL in
				  // it.
				  if(clankyCursor.getColumnIndex(KEY_SKRYT_PRVNI_IMAGE) < 0){
					  db.execSQL("ALTER TABLE clanky ADD COLUMN skryt_prvni_obrazek INTEGER");
				  }
				  clankyCursor.close();
				 }
				 cursor.close();
		
		// Calling onCreate again adds any tables this file still lacks. The IF NOT EXISTS clauses
		// leave existing tables and their rows untouched.
		this.onCreate(db);
		db.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sekce id is INTEGER PRIMARY KEY, so a duplicate id in the JSON makes that insert fail;
		// db.insert then returns -1 instead of throwing.
		String CREATE_SEKCE = "CREATE TABLE IF NOT EXISTS " + TABLE_SEKCE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_JMENO + " TEXT,"
				+ KEY_TYP + " TEXT," + KEY_IKONA + " TEXT," + KEY_PORADI
				+ " INTEGER," + KEY_ZOBRAZIT + " INTEGER," + KEY_SKRYT_OBRAZKY
				+ " INTEGER" + ")";

		String CREATE_ODKAZY = "CREATE TABLE IF NOT EXISTS " + TABLE_ODKAZY
				+ "(" + KEY_ODKAZY_SEKCE + " INTEGER," + KEY_ODKAZY_LINK
				+ " TEXT)";

		String CREATE_GPS = "CREATE TABLE IF NOT EXISTS " + TABLE_GPS + "("
				+ KEY_GPS_SEKCE + " INTEGER," + KEY_GPS_LON + " TEXT,"
				+ KEY_GPS_LAT + " TEXT" + ")";

		String CREATE_VIDEA = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEA + "("
				+ KEY_VIDEA_SEKCE + " INTEGER," + KEY_VIDEA_LINK + " TEXT,"
				+ KEY_VIDEA_PORADI + " INTEGER," + KEY_VIDEA_ID_CLANKU
				+ " INTEGER" + ")";

		String CREATE_TELEFONY = "CREATE TABLE IF NOT EXISTS " + TABLE_TELEFONY
				+ "(" + KEY_TELEFONY_SEKCE + " INTEGER,"
				+ KEY_TELEFONY_CISLO + " TEXT," + KEY_TELEFONY_TEXT + " TEXT,"
				+ KEY_TELEFONY_PORADI + " INTEGER," + KEY_TELEFONY_ID_CLANKU
				+ " INTEGER" + ")";

		String CREATE_BUTTONS_GPS = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_GPS_BUTTON + "(" + KEY_GPS_BUTTON_SEKCE + " INTEGER,"
				+ KEY_GPS_BUTTON_LON + " TEXT," + KEY_GPS_BUTTON_LAT + " TEXT,"
				+ KEY_GPS_BUTTON_TEXT + " TEXT," + KEY_GPS_BUTTON_PORADI
				+ " INTEGER," + KEY_GPS_BUTTON_ID_CLANKU + " INTEGER" + ")";

		String CREATE_BUTTONS_EMAIL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_EMAIL_BUTTON + "(" + KEY_EMAIL_BUTTON_SEKCE
				+ " INTEGER," + KEY_EMAIL_BUTTON_EMAIL + " TEXT,"
				+ KEY_EMAIL_BUTTON_TEXT + " TEXT," + KEY_EMAIL_BUTTON_PORADI
				+ " INTEGER," + KEY_EMAIL_BUTTON_ID_CLANKU + " INTEGER" + ")";

		String CREATE_BUTTONS_LINK = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_LINK_BUTTON + "(" + KEY_LINK_BUTTON_SEKCE
				+ " INTEGER," + KEY_LINK_BUTTON_ODKAZ + " TEXT,"
				+ KEY_LINK_BUTTON_TEXT + " TEXT," + KEY_LINK_BUTTON_PORADI
				+ " INTEGER," + KEY_LINK_BUTTON_ID_CLANKU + " INTEGER" + ")";

		String CREATE_CONTACT_MODULES = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CONTACT_MODULES + "(" + KEY_CONTACT_MODULE_SEKCE
				+ " INTEGER," + KEY_CONTACT_MODULE_GPS_LON + " TEXT,"
				+ KEY_CONTACT_MODULE_GPS_LAT + " TEXT,"
				+ KEY_CONTACT_MODULE_PHONE + " TEXT,"
				+ KEY_CONTACT_MODULE_EMAIL + " TEXT,"
				+ KEY_CONTACT_MODULE_ODKAZ + " TEXT,"
				+ KEY_CONTACT_MODULE_PORADI + " INTEGER,"
				+ KEY_CONTACT_MODULE_ID_CLANKU + " INTEGER" + ")";

		String CREATE_RSS = "CREATE TABLE IF NOT EXISTS " + TABLE_RSS + "("
				+ KEY_RSS_SEKCE + " INTEGER," + KEY_RSS_LINK + " TEXT" + ")";

		String CREATE_TEXTY = "CREATE TABLE IF NOT EXISTS " + TABLE_TEXTY + "("
				+ KEY_TEXTY_SEKCE + " INTEGER," + KEY_TEXTY_TEXT + " TEXT," +

				KEY_TEXTY_PORADI + " INTEGER," + KEY_TEXTY_ID_CLANKU
				+ " INTEGER" + ")";

		String CREATE_OBRAZKY = "CREATE TABLE IF NOT EXISTS " + TABLE_OBRAZKY
				+ "(" + KEY_OBRAZKY_SEKCE + " INTEGER," + KEY_OBRAZKY_URL
				+ " TEXT," +

				KEY_OBRAZKY_PORADI + " INTEGER," + KEY_OBRAZKY_ID_CLANKU
				+ " INTEGER" + ")";

		String CREATE_GALLERYSEPARATOR = "CREATE TABLE IF NOT EXISTS " + TABLE_GALLERYSEPARATOR
				+ "(" + KEY_GALLERYSEPARATOR_SEKCE + " INTEGER," + KEY_GALLERYSEPARATOR_TEXT
				+ " TEXT," +

				KEY_GALLERYSEPARATOR_PORADI + " INTEGER" + ")";

		// The column order here fixes the positions that getClanky reads: id 0, id_sekce 1, nadpis
		// 2, datum 3, poradi 4. The added skryt_prvni_obrazek is last both here and after the
		// constructor's ALTER.
		String CREATE_CLANKY = "CREATE TABLE IF NOT EXISTS " + TABLE_CLANKY
				+ "(" + KEY_CLANKY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_CLANKY_ID_SEKCE + " INTEGER," + KEY_CLANKY_NADPIS
				+ " TEXT," + KEY_CLANKY_DATUM + " TEXT," + KEY_CLANKY_PORADI
				+ " INTEGER," + KEY_CLANKY_TYP + " TEXT," + KEY_CLANKY_ZOBRAZIT + " INTEGER, "+KEY_SKRYT_PRVNI_IMAGE+" INTEGER" + ")";

		// Keyed by section id, so each form section has at most one row. A second insert for the
		// same id is rejected.
		String CREATE_FORMULAR = "CREATE TABLE IF NOT EXISTS " + TABLE_FORMULAR
				+ "(" + KEY_FORMULAR_SEKCE + " INTEGER PRIMARY KEY,"
				+ KEY_FORMULAR_EMAIL + " TEXT," + KEY_FORMULAR_CONFIRM
				+ " TEXT)";
		// The field id is the primary key. getForm reads id at position 0, nazev at 2 and typ at
		// 3.
		String CREATE_FORMULAR_FIELDS = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FORMULAR_FIELDS + "(" + KEY_FORMULAR_FIELDS_ID
				+ " INTEGER PRIMARY KEY," + KEY_FORMULAR_FIELDS_SEKCE
				+ " INTEGER," + KEY_FORMULAR_FIELDS_NAZEV + " TEXT,"
				+ KEY_FORMULAR_FIELDS_TYP + " TEXT,"
				+ KEY_FORMULAR_FIELDS_PORADI + " INTEGER)";
		String CREATE_FORMULAR_FIELDS_ITEMS = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FIELDS_ITEMS + "(" + KEY_FIELDS_ITEMS_FIELD
				+ " INTEGER," + KEY_FIELDS_ITEMS_NAZEV + " TEXT,"
				+ KEY_FIELDS_ITEMS_PORADI + " INTEGER)";
		// The voucher id is a plain INTEGER without a key, so nothing in the table itself stops
		// two rows with the same id. updateVouchers empties the table first.
		String CREATE_VOUCHERS = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_VOUCHERS + "(" + KEY_VOUCHER_ID
				+ " INTEGER," + KEY_VOUCHER_NAZEV + " TEXT,"
				+ KEY_VOUCHER_POPIS + " TEXT,"
				+ KEY_VOUCHER_IMG + " TEXT,"
				+ KEY_VOUCHER_PLATNOST + " TEXT)";

		db.execSQL(CREATE_SEKCE);
		db.execSQL(CREATE_ODKAZY);
		db.execSQL(CREATE_GPS);
		db.execSQL(CREATE_VIDEA);
		db.execSQL(CREATE_TELEFONY);
		db.execSQL(CREATE_BUTTONS_GPS);
		db.execSQL(CREATE_BUTTONS_EMAIL);
		db.execSQL(CREATE_BUTTONS_LINK);
		db.execSQL(CREATE_CONTACT_MODULES);
		db.execSQL(CREATE_RSS);
		db.execSQL(CREATE_TEXTY);
		db.execSQL(CREATE_OBRAZKY);
		db.execSQL(CREATE_GALLERYSEPARATOR);
		db.execSQL(CREATE_CLANKY);
		db.execSQL(CREATE_FORMULAR);
		db.execSQL(CREATE_FORMULAR_FIELDS);
		db.execSQL(CREATE_FORMULAR_FIELDS_ITEMS);
		db.execSQL(CREATE_VOUCHERS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.onCreate(db);

	}

	/**
	 * Replaces all section content with the given JSON array. Each element becomes a sekce row
	 * plus rows in whatever tables its typ needs. No transaction is used, so each insert is
	 * written on its own, and a failure part way leaves the earlier rows in place.
	 */
	protected void updateSekce(JSONArray items) {

		SQLiteDatabase db = this.getWritableDatabase();

		// Every content table except vouchers is emptied before the loop. An empty array therefore
		// leaves all section tables empty, and ids that are absent from the new data disappear.
		db.delete(TABLE_SEKCE, null, null);
		db.delete(TABLE_ODKAZY, null, null);
		db.delete(TABLE_VIDEA, null, null);
		db.delete(TABLE_TELEFONY, null, null);
		db.delete(TABLE_GPS_BUTTON, null, null);
		db.delete(TABLE_EMAIL_BUTTON, null, null);
		db.delete(TABLE_LINK_BUTTON, null, null);
		db.delete(TABLE_CONTACT_MODULES, null, null);
		db.delete(TABLE_GPS, null, null);
		db.delete(TABLE_RSS, null, null);
		db.delete(TABLE_TEXTY, null, null);
		db.delete(TABLE_OBRAZKY, null, null);
		db.delete(TABLE_CLANKY, null, null);
		db.delete(TABLE_FORMULAR, null, null);
		db.delete(TABLE_FORMULAR_FIELDS, null, null);
		db.delete(TABLE_FIELDS_ITEMS, null, null);
		db.delete(TABLE_GALLERYSEPARATOR, null, null);

		// Each element has its own try block. A JSONException from a missing or mistyped key ends
		// only that element, after any rows it already inserted, and the loop moves on to the next
		// element.
		for (int i = 0; i < items.length(); i++) {
			try {
				ContentValues values = new ContentValues();

				JSONObject item = items.getJSONObject(i);

				// getInt and getString throw JSONException when the key is absent, so a section
				// missing any of these seven keys is skipped entirely. getInt also accepts numeric
				// strings such as "4".
				values.put(KEY_ID, item.getInt("id"));
				values.put(KEY_JMENO, item.getString("jmeno"));
				values.put(KEY_TYP, item.getString("typ"));
				values.put(KEY_IKONA, item.getString("ikona"));
				values.put(KEY_PORADI, item.getInt("poradi"));
				values.put(KEY_ZOBRAZIT, item.getInt("zobrazit"));
				values.put(KEY_SKRYT_OBRAZKY, item.getInt("skryt_obrazky"));
				db.insert(TABLE_SEKCE, null, values);

				// typ picks the extra storage. Odkaz keeps its link, RSS its feed URL, Stránka,
				// Galerie and Články get content rows, Formulář a form, and GPS one coordinate
				// pair. Any other typ stores only the sekce row. compareTo == 0 means an exact,
				// case-sensitive match.
				if (item.getString("typ").compareTo("Odkaz") == 0) {
					values = new ContentValues();
					values.put(KEY_ODKAZY_SEKCE, item.getInt("id"));
					// The link comes from the odkaz key. getLink reads it back by section id.
					values.put(KEY_ODKAZY_LINK, item.getString("odkaz"));
					db.insert(TABLE_ODKAZY, null, values);
				} else if (item.getString("typ").compareTo("RSS") == 0) {
					values = new ContentValues();
					values.put(KEY_RSS_SEKCE, item.getInt("id"));
					// The feed URL comes from the rssOdkaz key and is read back by getRssLink.
					values.put(KEY_RSS_LINK, item.getString("rssOdkaz"));
					db.insert(TABLE_RSS, null, values);
				} else if (item.getString("typ").compareTo("Stránka") == 0
						|| item.getString("typ").compareTo("Galerie") == 0
						|| item.getString("typ").compareTo("Články") == 0) {
					
					if (item.getString("typ").compareTo("Články") == 0) {

						// Articles arrive in a clanky array. Each becomes a clanky row keyed by
						// its own id, and its id_sekce links it back to a section for getClanky.
						for (int x = 0; x < item.getJSONArray("clanky")
								.length(); x++) {
							JSONArray array = item.getJSONArray("clanky");
							values = new ContentValues();

							values.put(KEY_CLANKY_ID, array.getJSONObject(x)
									.getInt("id"));
							values.put(KEY_CLANKY_ID_SEKCE, array
									.getJSONObject(x).getInt("id_sekce"));
							values.put(KEY_CLANKY_NADPIS, array
									.getJSONObject(x).getString("jmeno"));
							values.put(KEY_CLANKY_PORADI, array
									.getJSONObject(x).getInt("poradi"));
							values.put(KEY_CLANKY_DATUM, array
									.getJSONObject(x).getString("datum"));
							values.put(KEY_CLANKY_TYP, array.getJSONObject(x)
									.getString("typ"));
							values.put(
									KEY_CLANKY_ZOBRAZIT,
									array.getJSONObject(x).getInt("zobrazit"));
							// The JSON key skryt_uvodni_obrazek fills the skryt_prvni_obrazek
							// column. getObrazky turns a value of 1 into the hidden flag on an
							// article's first image. Because getInt is used, every article must
							// carry this key or the rest of the section is lost.
							values.put(
									KEY_SKRYT_PRVNI_IMAGE,
									array.getJSONObject(x).getInt("skryt_uvodni_obrazek"));

							long clankykey = db.insert(TABLE_CLANKY, null,
									values);
							// insert returns the new row id, or -1 when the row is rejected, for
							// example for a duplicate article id.
							System.err.println(clankykey);
						}
					}
					
					// Only galleries read separatory. Each separator stores its id_sekce, text and
					// poradi, which getGallerySeparators returns ordered by poradi.
					if (item.getString("typ").compareTo("Galerie") == 0) {

						for (int x = 0; x < item.getJSONArray("separatory")
								.length(); x++) {
							JSONArray array = item.getJSONArray("separatory");
							values = new ContentValues();

							values.put(KEY_GALLERYSEPARATOR_SEKCE, array
									.getJSONObject(x).getInt("id_sekce"));
							values.put(KEY_GALLERYSEPARATOR_TEXT, array
									.getJSONObject(x).getString("text"));
							values.put(KEY_GALLERYSEPARATOR_PORADI, array
									.getJSONObject(x).getString("poradi"));
							db.insert(TABLE_GALLERYSEPARATOR, null, values);

						}
					}

					// A non-gallery content section must carry the texty, videa, telefony,
					// gps_buttony, email_buttony, link_buttony and kontakt_moduly arrays. The
					// first absent one throws, so the arrays after it and obrazky are not saved
					// for that section.
					if (item.getString("typ").compareTo("Galerie") != 0) {

						for (int x = 0; x < item.getJSONArray("texty").length(); x++) {
							JSONArray array = item.getJSONArray("texty");
							values = new ContentValues();

							// id_sekce is stored in both branches. The id_clanku put below writes
							// the JSON value again for every row, so getTexty can find a text by
							// either column.
							if (item.getString("typ").compareTo("Články") == 0) {
								values.put(KEY_TEXTY_ID_CLANKU, array
										.getJSONObject(x).getInt("id_clanku"));
								values.put(KEY_TEXTY_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							} else {
								values.put(KEY_TEXTY_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_TEXTY_TEXT, array.getJSONObject(x)
									.getString("obsah"));
							// poradi is read as a string. The INTEGER affinity of the column makes
							// SQLite store numeric text as an integer, so ORDER BY poradi sorts
							// numerically: 2 comes before 10.
							values.put(KEY_TEXTY_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_TEXTY_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_TEXTY, null, values);

						}

						for (int x = 0; x < item.getJSONArray("videa").length(); x++) {
							JSONArray array = item.getJSONArray("videa");
							values = new ContentValues();

							// For article sections, a row with a non-zero id_clanku gets no sekce
							// value, and a row with id_clanku 0 gets id_sekce. The put after the
							// branch writes id_clanku for every row, so section-level videos end
							// up with id_clanku 0 and sekce set.
							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_VIDEA_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_VIDEA_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_VIDEA_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_VIDEA_LINK, array.getJSONObject(x)
									.getString("url_videa"));
							values.put(KEY_VIDEA_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_VIDEA_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_VIDEA, null, values);

						}
						
						
						// Uses the same keying as videa: article phones are found by id_clanku and
						// section phones by sekce. tel_popis fills the text column.
						for (int x = 0; x < item.getJSONArray("telefony").length(); x++) {
							JSONArray array = item.getJSONArray("telefony");
							values = new ContentValues();

							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_TELEFONY_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_TELEFONY_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_TELEFONY_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_TELEFONY_CISLO, array
									.getJSONObject(x).getString("tel_cislo"));
							values.put(KEY_TELEFONY_TEXT, array
									.getJSONObject(x).getString("tel_popis"));
							values.put(KEY_TELEFONY_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_TELEFONY_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_TELEFONY, null, values);
						}
						
						// gps_lat and gps_lon are kept as text. The longitude goes into the
						// longitue column, which getButtonsGPS reads second.
						for (int x = 0; x < item.getJSONArray("gps_buttony").length(); x++) {
							JSONArray array = item.getJSONArray("gps_buttony");
							values = new ContentValues();

							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_GPS_BUTTON_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_GPS_BUTTON_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_GPS_BUTTON_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_GPS_BUTTON_LAT, array
									.getJSONObject(x).getString("gps_lat"));
							values.put(KEY_GPS_BUTTON_LON, array
									.getJSONObject(x).getString("gps_lon"));
							values.put(KEY_GPS_BUTTON_TEXT, array
									.getJSONObject(x).getString("gps_popis"));
							values.put(KEY_GPS_BUTTON_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_GPS_BUTTON_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_GPS_BUTTON, null, values);
						}
						
						// Email buttons use the same id_clanku or sekce keying. email_popis
						// becomes the label text.
						for (int x = 0; x < item.getJSONArray("email_buttony").length(); x++) {
							JSONArray array = item.getJSONArray("email_buttony");
							values = new ContentValues();

							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_EMAIL_BUTTON_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_EMAIL_BUTTON_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_EMAIL_BUTTON_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_EMAIL_BUTTON_EMAIL, array
									.getJSONObject(x).getString("email"));
							values.put(KEY_EMAIL_BUTTON_TEXT, array
									.getJSONObject(x).getString("email_popis"));
							values.put(KEY_EMAIL_BUTTON_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_EMAIL_BUTTON_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_EMAIL_BUTTON, null, values);
						}
						
						// link_popis becomes the label and odkaz the target. The keying matches
						// the other button kinds.
						for (int x = 0; x < item.getJSONArray("link_buttony").length(); x++) {
							JSONArray array = item.getJSONArray("link_buttony");
							values = new ContentValues();

							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_LINK_BUTTON_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_LINK_BUTTON_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_LINK_BUTTON_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_LINK_BUTTON_ODKAZ, array
									.getJSONObject(x).getString("odkaz"));
							values.put(KEY_LINK_BUTTON_TEXT, array
									.getJSONObject(x).getString("link_popis"));
							values.put(KEY_LINK_BUTTON_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_LINK_BUTTON_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_LINK_BUTTON, null, values);
						}
						
						// A contact module packs latitude, longitude, link, phone and email into
						// one row. If any of the five kontakt keys is missing, the import of this
						// section stops there.
						for (int x = 0; x < item.getJSONArray("kontakt_moduly").length(); x++) {
							JSONArray array = item.getJSONArray("kontakt_moduly");
							values = new ContentValues();

							if (item.getString("typ").compareTo("Články") == 0) {
								if (array.getJSONObject(x).getInt("id_clanku") != 0) {
									values.put(
											KEY_CONTACT_MODULE_ID_CLANKU,
											array.getJSONObject(x).getInt(
													"id_clanku"));
								} else {
									values.put(
											KEY_CONTACT_MODULE_SEKCE,
											array.getJSONObject(x).getInt(
													"id_sekce"));
								}
							} else {
								values.put(KEY_CONTACT_MODULE_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
							values.put(KEY_CONTACT_MODULE_GPS_LAT, array
									.getJSONObject(x).getString("kontakt_lat"));
							values.put(KEY_CONTACT_MODULE_GPS_LON, array
									.getJSONObject(x).getString("kontakt_lon"));
							values.put(KEY_CONTACT_MODULE_ODKAZ, array
									.getJSONObject(x).getString("kontakt_odkaz"));
							values.put(KEY_CONTACT_MODULE_PHONE, array
									.getJSONObject(x).getString("kontakt_telefon"));
							values.put(KEY_CONTACT_MODULE_EMAIL, array
									.getJSONObject(x).getString("kontakt_email"));
							values.put(KEY_CONTACT_MODULE_PORADI, array
									.getJSONObject(x).getString("poradi"));
							values.put(KEY_CONTACT_MODULE_ID_CLANKU, array
									.getJSONObject(x).getString("id_clanku"));
							db.insert(TABLE_CONTACT_MODULES, null, values);
						}
					}

					// Runs for Stránka, Galerie and Články alike, after the type-specific arrays,
					// so a missing earlier array also drops the images.
					for (int x = 0; x < item.getJSONArray("obrazky").length(); x++) {
						JSONArray array = item.getJSONArray("obrazky");
						values = new ContentValues();
						// Article images with a non-zero id_clanku get no sekce value.
						// getObrazkyByPoradi and getClankyUvodImage, which filter by sekce,
						// therefore do not return them.
						if (item.getString("typ").compareTo("Články") == 0) {
							if (array.getJSONObject(x).getInt("id_clanku") != 0) {
								values.put(
										KEY_OBRAZKY_ID_CLANKU,
										array.getJSONObject(x).getInt(
												"id_clanku"));
							} else {
								values.put(KEY_OBRAZKY_SEKCE, array
										.getJSONObject(x).getInt("id_sekce"));
							}
						} else {
							values.put(KEY_OBRAZKY_SEKCE, array
									.getJSONObject(x).getInt("id_sekce"));
						}
						values.put(KEY_OBRAZKY_URL, array.getJSONObject(x)
								.getString("url"));
						values.put(KEY_OBRAZKY_PORADI, array.getJSONObject(x)
								.getString("poradi"));
						values.put(KEY_OBRAZKY_ID_CLANKU, array
								.getJSONObject(x).getString("id_clanku"));
						db.insert(TABLE_OBRAZKY, null, values);

					}
				} else if (item.getString("typ").compareTo("Formulář") == 0) {
					// A form section stores its email and confirm text in formular, then its
					// texts, images, fields and field items. All of them are keyed by section,
					// never by article.
					values = new ContentValues();
					values.put(KEY_FORMULAR_SEKCE, item.getInt("id"));
					values.put(KEY_FORMULAR_EMAIL, item.getString("email"));
					values.put(KEY_FORMULAR_CONFIRM, item.getString("confirm"));
					db.insert(TABLE_FORMULAR, null, values);

					for (int x = 0; x < item.getJSONArray("texty").length(); x++) {
						JSONArray array = item.getJSONArray("texty");
						values = new ContentValues();

						values.put(KEY_TEXTY_SEKCE, array.getJSONObject(x)
								.getInt("id_sekce"));
						values.put(KEY_TEXTY_TEXT,
								array.getJSONObject(x).getString("obsah"));
						values.put(KEY_TEXTY_PORADI,
								array.getJSONObject(x).getString("poradi"));
						values.put(KEY_TEXTY_ID_CLANKU,
								array.getJSONObject(x).getString("id_clanku"));
						db.insert(TABLE_TEXTY, null, values);
					}

					for (int x = 0; x < item.getJSONArray("obrazky").length(); x++) {
						JSONArray array = item.getJSONArray("obrazky");
						values = new ContentValues();
						values.put(KEY_OBRAZKY_SEKCE, array.getJSONObject(x)
								.getInt("id_sekce"));
						values.put(KEY_OBRAZKY_URL,
								array.getJSONObject(x).getString("url"));
						values.put(KEY_OBRAZKY_PORADI,
								array.getJSONObject(x).getString("poradi"));
						values.put(KEY_OBRAZKY_ID_CLANKU,
								array.getJSONObject(x).getString("id_clanku"));
						db.insert(TABLE_OBRAZKY, null, values);

					}

					// Field ids come from the JSON and are the primary key. fields_item rows refer
					// to them through id_field, and getForm uses that link to collect each field's
					// options.
					for (int x = 0; x < item.getJSONArray("fields").length(); x++) {
						JSONArray array = item.getJSONArray("fields");
						values = new ContentValues();
						values.put(KEY_FORMULAR_FIELDS_ID, array
								.getJSONObject(x).getInt("id"));
						values.put(KEY_FORMULAR_FIELDS_SEKCE, array
								.getJSONObject(x).getInt("id_sekce"));
						values.put(KEY_FORMULAR_FIELDS_NAZEV, array
								.getJSONObject(x).getString("nazev"));
						values.put(KEY_FORMULAR_FIELDS_TYP, array
								.getJSONObject(x).getString("typ"));
						values.put(KEY_FORMULAR_FIELDS_PORADI, array
								.getJSONObject(x).getInt("poradi"));
						db.insert(TABLE_FORMULAR_FIELDS, null, values);
					}

					for (int x = 0; x < item.getJSONArray("fields_item")
							.length(); x++) {
						JSONArray array = item.getJSONArray("fields_item");
						values = new ContentValues();
						values.put(KEY_FIELDS_ITEMS_FIELD, array
								.getJSONObject(x).getInt("id_field"));
						values.put(KEY_FIELDS_ITEMS_NAZEV, array
								.getJSONObject(x).getString("nazev"));
						values.put(KEY_FIELDS_ITEMS_PORADI, array
								.getJSONObject(x).getInt("poradi"));
						db.insert(TABLE_FIELDS_ITEMS, null, values);
					}
				} else if (item.getString("typ").compareTo("GPS") == 0) {

					// A GPS section stores one coordinate pair as text. getGPS returns it as
					// latitude, then longitude.
					values = new ContentValues();
					values.put(KEY_GPS_SEKCE, item.getInt("id"));
					values.put(KEY_GPS_LON, item.getString("longitude"));
					values.put(KEY_GPS_LAT, item.getString("latitude"));
					db.insert(TABLE_GPS, null, values);
				}

			} catch (JSONException e) {
				// Only the exception text is printed. The caller gets no signal that an element
				// was cut short.
				System.err.println(e);
			}
		}
	}

	/**
	 * Replaces the voucher table with the given array. An element missing any of the five keys is
	 * silently skipped while the rest are still stored, and an empty array leaves the table empty.
	 */
	protected void updateVouchers(JSONArray items) {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_VOUCHERS, null, null);

		for (int i = 0; i < items.length(); i++) {
			try {
				ContentValues values = new ContentValues();

				JSONObject item = items.getJSONObject(i);

				values.put(KEY_VOUCHER_ID, item.getInt("id"));
				values.put(KEY_VOUCHER_NAZEV, item.getString("nazev"));
				values.put(KEY_VOUCHER_POPIS, item.getString("popis"));
				values.put(KEY_VOUCHER_IMG, item.getString("img"));
				values.put(KEY_VOUCHER_PLATNOST, item.getString("platnost"));
				db.insert(TABLE_VOUCHERS, null, values);

			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Empties only the vouchers table. Section content and the per-voucher SharedPreferences flags
	 * stay in place.
	 */
	protected void clearVouchers(){
				SQLiteDatabase db = this.getWritableDatabase();
	
				db.delete(TABLE_VOUCHERS, null, null);
	
				db.close();
	}

	/**
	 * Returns every section ordered by poradi, including ones whose zobrazit is 0, because no
	 * filter is applied. Columns are read by position as laid out in onCreate: 0 id, 1 jmeno, 2
	 * typ, 3 ikona, 6 skryt_obrazky. poradi and zobrazit are not passed on.
	 */
	protected ArrayList<Sekce> getSekce() {
		ArrayList<Sekce> returnValue = new ArrayList<Sekce>();
        
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_SEKCE + " ORDER BY "
				+ KEY_PORADI + " ASC";
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// moveToFirst returns false on an empty result, so the do-while body never runs and an
		// empty list is returned. The same pattern guards every reader below.
		if (cursor.moveToFirst()) {
			do {
				
				Sekce sekce = new Sekce(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getInt(6));

				returnValue.add(sekce);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return returnValue;
	}

	/**
	 * Returns the link stored for the section, or an empty string when it has none. If several
	 * rows match, only the first one read is used.
	 */
	protected String getLink(int sekceId) {
		String returnValue = "";
		String selectQuery = "SELECT " + KEY_ODKAZY_LINK + " FROM "
				+ TABLE_ODKAZY + " WHERE " + KEY_ODKAZY_SEKCE + "=" + sekceId;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			returnValue = cursor.getString(0);

			cursor.close();
			db.close();
			return returnValue;
		} else {
			cursor.close();
			db.close();
			return returnValue;
		}
	}

	/**
	 * Returns a two-element array with latitude at index 0 and longitude at 1, matching the SELECT
	 * order. When no row matches, both entries stay null, so callers must check the entries for
	 * null rather than the array's length.
	 */
	protected String[] getGPS(int sekceId) {
		String[] returnValues = new String[2];
		String selectQuery = "SELECT " + KEY_GPS_LAT + "," + KEY_GPS_LON
				+ " FROM " + TABLE_GPS + " WHERE " + KEY_GPS_SEKCE + "="
				+ sekceId;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			returnValues[0] = cursor.getString(0);
			returnValues[1] = cursor.getString(1);
			cursor.close();
			db.close();
			return returnValues;
		} else {
			cursor.close();
			db.close();
			return returnValues;
		}
	}

	/**
	 * Same lookup as getLink but in the rss table. An empty string means no feed is stored for the
	 * section.
	 */
	protected String getRssLink(int sekceId) {
		String returnValue = "";
		String selectQuery = "SELECT " + KEY_RSS_LINK + " FROM " + TABLE_RSS
				+ " WHERE " + KEY_RSS_SEKCE + "=" + sekceId;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			returnValue = cursor.getString(0);

			cursor.close();
			db.close();
			return returnValue;
		} else {
			cursor.close();
			db.close();
			return returnValue;
		}
	}

	/**
	 * Gives the article's lowest-poradi text as a preview. When the article has none, it returns a
	 * Text holding an empty string and 0, so getClanky never receives null. Only the text field is
	 * filled from the row.
	 */
	protected Text getTextyClanekUvodni(int clanek) {
				
		String selectQuery = "SELECT " + KEY_TEXTY_TEXT + " FROM "
				+ TABLE_TEXTY + " WHERE " + KEY_TEXTY_ID_CLANKU + "=" + clanek
				+ " ORDER BY " + KEY_TEXTY_PORADI + " ASC LIMIT 1";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		Text texty = new Text("", 0);

		if (cursor.moveToFirst()) {
			texty.text = cursor.getString(0);

		}


		cursor.close();
		db.close();
		return texty;
	}

	/**
	 * A clanekId of -1 selects section-level texts by sekce. Any other value selects article texts
	 * by id_clanku and ignores sekceId. Results come in poradi order: rows with poradi 10, 2 and 5
	 * return as 2, 5, 10.
	 */
	protected ArrayList<Text> getTexty(int sekceId, int clanekId) {
		ArrayList<Text> returnData = new ArrayList<Text>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_TEXTY_TEXT + ", " + KEY_TEXTY_PORADI
					+ " FROM " + TABLE_TEXTY + " WHERE " + KEY_TEXTY_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_TEXTY_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_TEXTY_TEXT + ", " + KEY_TEXTY_PORADI
					+ " FROM " + TABLE_TEXTY + " WHERE " + KEY_TEXTY_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_TEXTY_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Text texty = new Text(cursor.getString(0), cursor.getInt(1));

				returnData.add(texty);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}

	/**
	 * Lists image URLs with their poradi, selected as in getTexty: by section when clanekId is -1,
	 * by article otherwise.
	 */
	protected ArrayList<Obrazek> getObrazky(int sekceId, int clanekId) {
		ArrayList<Obrazek> returnData = new ArrayList<Obrazek>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_OBRAZKY_URL + ", "
					+ KEY_OBRAZKY_PORADI + " FROM " + TABLE_OBRAZKY + " WHERE "
					+ KEY_OBRAZKY_SEKCE + "=" + sekceId + " ORDER BY "
					+ KEY_OBRAZKY_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_OBRAZKY_URL + ", "
					+ KEY_OBRAZKY_PORADI + " FROM " + TABLE_OBRAZKY + " WHERE "
					+ KEY_OBRAZKY_ID_CLANKU + "=" + clanekId + " ORDER BY "
					+ KEY_OBRAZKY_PORADI + " ASC";
		}
		
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Obrazek obrazky = new Obrazek(cursor.getString(0),
						cursor.getInt(1));

				returnData.add(obrazky);
			} while (cursor.moveToNext());
		}
		
		if(clanekId != -1){
			// mark the first image hidden when the article's skryt_prvni_obrazek flag is 1
			if(returnData.size() > 0){
			selectQuery = "SELECT "+KEY_SKRYT_PRVNI_IMAGE+" FROM "+TABLE_CLANKY+" WHERE "+KEY_CLANKY_ID+"="+clanekId;
			// The first cursor is closed before the variable is reused for the flag query. The
			// close at the end then releases whichever cursor the variable holds last.
			cursor.close();
			cursor = db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				if(cursor.getInt(0) == 1){
					returnData.get(0).skryt = true;
				}
			}
			}
		}
		
		
		
		cursor.close();
		db.close();
		return returnData;
	}

	/**
	 * Returns a section's images whose poradi lies in a range, and -1 for either bound drops that
	 * bound. The lower test poradi > pOd - 1 includes pOd, and the upper test poradi < pDo
	 * excludes pDo: with pOd 3 and pDo 7, the rows with poradi 3 to 6 are returned.
	 */
	protected ArrayList<Obrazek> getObrazkyByPoradi(int sekceId, int pOd,
			int pDo) {
		ArrayList<Obrazek> returnData = new ArrayList<Obrazek>();
		String selectQuery;
		String wherePomOd = "";
		String wherePomDo = "";

		if (pOd != -1) {
			wherePomOd = "AND " + KEY_OBRAZKY_PORADI + ">"
					+ String.valueOf(pOd - 1) + " ";
		}

		if (pDo != -1) {
			wherePomDo = "AND " + KEY_OBRAZKY_PORADI + "<"
					+ String.valueOf(pDo) + " ";
		}

		// Each optional clause ends in a space, so the query reads like WHERE sekce=5 AND poradi>2
		// AND poradi<7 ORDER BY and stays valid when either clause is empty.
		selectQuery = "SELECT " + KEY_OBRAZKY_URL + ", " + KEY_OBRAZKY_PORADI
				+ " FROM " + TABLE_OBRAZKY + " WHERE " + KEY_OBRAZKY_SEKCE
				+ "=" + sekceId + " " + wherePomOd + wherePomDo + "ORDER BY "
				+ KEY_OBRAZKY_PORADI + " ASC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Obrazek obrazky = new Obrazek(cursor.getString(0),
						cursor.getInt(1));

				returnData.add(obrazky);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}

	
	/**
	 * Returns the separator texts of one gallery section with their poradi in ascending order, or
	 * an empty list when the section has none.
	 */
	protected ArrayList<GallerySeparator> getGallerySeparators(int sekceId) {
		ArrayList<GallerySeparator> returnData = new ArrayList<GallerySeparator>();
		String selectQuery;
		
		selectQuery = "SELECT " + KEY_GALLERYSEPARATOR_TEXT + ", " + KEY_GALLERYSEPARATOR_PORADI
					+ " FROM " + TABLE_GALLERYSEPARATOR + " WHERE " + KEY_GALLERYSEPARATOR_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_GALLERYSEPARATOR_PORADI + " ASC";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				GallerySeparator separator = new GallerySeparator(cursor.getString(0),
						cursor.getInt(1));

				returnData.add(separator);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}


	/**
	 * Returns the article's lowest-poradi image as a preview. When there is none, it returns an
	 * Obrazek with an empty URL and 0; only the obrazek field is set from the row.
	 */
	protected Obrazek getObrazkyClanekUvodni(int clanek) {

		
		String selectQuery = "SELECT " + KEY_OBRAZKY_URL + " FROM "
				+ TABLE_OBRAZKY + " WHERE " + KEY_OBRAZKY_ID_CLANKU + "=" + clanek
				+ " ORDER BY " + KEY_OBRAZKY_PORADI + " ASC LIMIT 1";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		Obrazek obrazek = new Obrazek("", 0);

		if (cursor.moveToFirst()) {
			obrazek.obrazek = cursor.getString(0);
		}

		cursor.close();
		db.close();
		return obrazek;
	}

	/**
	 * Video links with poradi, selected by section when clanekId is -1 and by article otherwise.
	 */
	protected ArrayList<Video> getVidea(int sekceId, int clanekId) {
		ArrayList<Video> returnData = new ArrayList<Video>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_VIDEA_LINK + ", " + KEY_VIDEA_PORADI
					+ " FROM " + TABLE_VIDEA + " WHERE " + KEY_VIDEA_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_VIDEA_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_VIDEA_LINK + ", " + KEY_VIDEA_PORADI
					+ " FROM " + TABLE_VIDEA + " WHERE " + KEY_VIDEA_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_VIDEA_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Video video = new Video(cursor.getString(0), cursor.getInt(1));

				returnData.add(video);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}
	
	
	/**
	 * Phone number, label and poradi for each row, selected by section or by article as in
	 * getTexty.
	 */
	protected ArrayList<Telefon> getTelefony(int sekceId, int clanekId) {
		ArrayList<Telefon> returnData = new ArrayList<Telefon>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_TELEFONY_CISLO + ", " + KEY_TELEFONY_TEXT + ", " + KEY_TELEFONY_PORADI
					+ " FROM " + TABLE_TELEFONY + " WHERE " + KEY_TELEFONY_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_TELEFONY_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_TELEFONY_CISLO + ", " + KEY_TELEFONY_TEXT + ", " + KEY_TELEFONY_PORADI
					+ " FROM " + TABLE_TELEFONY + " WHERE " + KEY_TELEFONY_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_TELEFONY_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Telefon telefon = new Telefon(cursor.getString(0), cursor.getString(1), cursor.getInt(2));

				returnData.add(telefon);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}
	
	
	/**
	 * Reads latitude, longitude, label and poradi in that column order into ButtonGPS, so the
	 * constructor receives latitude first.
	 */
	protected ArrayList<ButtonGPS> getButtonsGPS(int sekceId, int clanekId) {
		ArrayList<ButtonGPS> returnData = new ArrayList<ButtonGPS>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_GPS_BUTTON_LAT + ", " + KEY_GPS_BUTTON_LON + ", " +  KEY_GPS_BUTTON_TEXT + ", " + KEY_GPS_BUTTON_PORADI
					+ " FROM " + TABLE_GPS_BUTTON + " WHERE " + KEY_GPS_BUTTON_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_GPS_BUTTON_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_GPS_BUTTON_LAT + ", " + KEY_GPS_BUTTON_LON + ", " + KEY_GPS_BUTTON_TEXT + ", " + KEY_GPS_BUTTON_PORADI
					+ " FROM " + TABLE_GPS_BUTTON + " WHERE " + KEY_GPS_BUTTON_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_GPS_BUTTON_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ButtonGPS buttonGPS = new ButtonGPS(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));

				returnData.add(buttonGPS);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}
	
	/**
	 * Email address, label and poradi for each email button, selected by section or by article.
	 */
	protected ArrayList<ButtonEmail> getButtonsEmail(int sekceId, int clanekId) {
		ArrayList<ButtonEmail> returnData = new ArrayList<ButtonEmail>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_EMAIL_BUTTON_EMAIL + ", " + KEY_EMAIL_BUTTON_TEXT + ", " + KEY_EMAIL_BUTTON_PORADI
					+ " FROM " + TABLE_EMAIL_BUTTON + " WHERE " + KEY_EMAIL_BUTTON_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_EMAIL_BUTTON_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_EMAIL_BUTTON_EMAIL + ", " + KEY_EMAIL_BUTTON_TEXT + ", " + KEY_EMAIL_BUTTON_PORADI
					+ " FROM " + TABLE_EMAIL_BUTTON + " WHERE " + KEY_EMAIL_BUTTON_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_EMAIL_BUTTON_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ButtonEmail buttonEmail = new ButtonEmail(cursor.getString(0), cursor.getString(1), cursor.getInt(2));

				returnData.add(buttonEmail);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return returnData;
	}
	
	/**
	 * Link target, label and poradi for each link button, selected by section or by article.
	 */
	protected ArrayList<ButtonLink> getButtonsLink(int sekceId, int clanekId) {
		ArrayList<ButtonLink> returnData = new ArrayList<ButtonLink>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_LINK_BUTTON_ODKAZ + ", " + KEY_LINK_BUTTON_TEXT + ", " + KEY_LINK_BUTTON_PORADI
					+ " FROM " + TABLE_LINK_BUTTON + " WHERE " + KEY_LINK_BUTTON_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_LINK_BUTTON_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_LINK_BUTTON_ODKAZ + ", " + KEY_LINK_BUTTON_TEXT + ", " + KEY_LINK_BUTTON_PORADI
					+ " FROM " + TABLE_LINK_BUTTON + " WHERE " + KEY_LINK_BUTTON_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_LINK_BUTTON_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ButtonLink buttonLink = new ButtonLink(cursor.getString(0), cursor.getString(1), cursor.getInt(2));

				returnData.add(buttonLink);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}
	
	/**
	 * Columns are selected as email, phone, link, latitude, longitude, poradi and passed to
	 * ContactModule in that order, which differs from the storage order in onCreate.
	 */
	protected ArrayList<ContactModule> getContactModules(int sekceId, int clanekId) {
		ArrayList<ContactModule> returnData = new ArrayList<ContactModule>();
		String selectQuery;

		if (clanekId == -1) {
			selectQuery = "SELECT " + KEY_CONTACT_MODULE_EMAIL + ", " + KEY_CONTACT_MODULE_PHONE 
					+ ", " + KEY_CONTACT_MODULE_ODKAZ+ ", " + KEY_CONTACT_MODULE_GPS_LAT+ ", " + KEY_CONTACT_MODULE_GPS_LON
					+ ", " + KEY_CONTACT_MODULE_PORADI
					+ " FROM " + TABLE_CONTACT_MODULES + " WHERE " + KEY_CONTACT_MODULE_SEKCE
					+ "=" + sekceId + " ORDER BY " + KEY_CONTACT_MODULE_PORADI + " ASC";
		} else {
			selectQuery = "SELECT " + KEY_CONTACT_MODULE_EMAIL + ", " + KEY_CONTACT_MODULE_PHONE 
					+ ", " + KEY_CONTACT_MODULE_ODKAZ+ ", " + KEY_CONTACT_MODULE_GPS_LAT+ ", " + KEY_CONTACT_MODULE_GPS_LON
					+ ", " + KEY_CONTACT_MODULE_PORADI
					+ " FROM " + TABLE_CONTACT_MODULES + " WHERE " + KEY_CONTACT_MODULE_ID_CLANKU
					+ "=" + clanekId + " ORDER BY " + KEY_CONTACT_MODULE_PORADI + " ASC";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ContactModule contactModule = new ContactModule(cursor.getString(0),
						cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getInt(5));

				returnData.add(contactModule);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return returnData;
	}
	

	/**
	 * Returns a section's articles ordered by poradi. Each article gets its first image and first
	 * text from the two preview helpers, which run one query each per article. With SELECT * the
	 * positions follow onCreate: 0 id, 2 nadpis, 3 datum, 4 poradi. datum stays as the text from
	 * the JSON.
	 */
	protected ArrayList<Clanek> getClanky(int sekceId) {
		String selectQuery = "SELECT * FROM " + TABLE_CLANKY + " WHERE "
				+ KEY_CLANKY_ID_SEKCE + "=" + sekceId + " ORDER BY "
				+ KEY_CLANKY_PORADI + " ASC";

		ArrayList<Clanek> returnValue = new ArrayList<Clanek>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {

				Clanek clanek =  new Clanek(cursor.getInt(0),
						cursor.getString(2), getObrazkyClanekUvodni(cursor
								.getInt(0)), getTextyClanekUvodni(cursor
								.getInt(0)), cursor.getInt(4), cursor.getString(3));
		       
				returnValue.add(clanek);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return returnValue;
	}

	/**
	 * Returns the stored vouchers, highest id first. A voucher is left out when its platnost text
	 * does not parse, or when the SharedPreferences file ApplicationSettings holds true under vou-
	 * plus its id, for example vou-12 for id 12.
	 */
	protected ArrayList<Voucher> getVouchers() {
		ArrayList<Voucher> returnValue = new ArrayList<Voucher>();

		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_VOUCHERS + " ORDER BY "
				+ KEY_VOUCHER_ID + " DESC";
		Cursor cursor = db.rawQuery(selectQuery, null);

		Voucher voucher;

		if (cursor.moveToFirst()) {
			do {
				// Parsing uses the device's default time zone. Text that does not match the
				// pattern throws ParseException, and that voucher is dropped without notice.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = format.parse(cursor.getString(4));

					// the result is not used, expired vouchers are kept
					date.before(new Date());
						
					SharedPreferences app_preferences =
					         context.getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE);
					
					// A missing key reads as false, so a voucher is listed until true is stored
					// under its key.
					if(app_preferences.getBoolean("vou-"+String.valueOf((cursor.getInt(0))), false) == false){
						voucher = new Voucher(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), date);
						returnValue.add(voucher);
					}
				} catch (ParseException e) {
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return returnValue;
	}
	
	/**
	 * Looks up one voucher by id without the SharedPreferences check. Returns null when no row
	 * matches or platnost does not parse; if two rows share the id, only the first one read is
	 * used.
	 */
	protected Voucher getVoucher(int id) {
		Voucher returnValue = null;

		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_VOUCHERS+ " WHERE "
				+ KEY_VOUCHER_ID + "="+String.valueOf(id);
		Cursor cursor = db.rawQuery(selectQuery, null);


		if (cursor.moveToFirst()) {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = format.parse(cursor.getString(4));

				// the result is not used, expired vouchers are kept
				date.before(new Date());

				returnValue = new Voucher(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), date);
			} catch (ParseException e) {
			}

		}
		cursor.close();
		db.close();

		return returnValue;
	}

	/**
	 * Returns the text column (position 1 in texty) from the first row whose sekce matches id, or
	 * an empty string. There is no ORDER BY, so the row chosen is whichever SQLite yields first,
	 * not necessarily the lowest poradi.
	 */
	protected String getClankyUvod(int id) {
		String clankyUvod = "";
		String selectQuery = "SELECT * FROM " + TABLE_TEXTY + " WHERE "
				+ KEY_TEXTY_SEKCE + "=" + id;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			clankyUvod += cursor.getString(1);

		} 

		cursor.close();
		db.close();
		return clankyUvod;
	}

	/**
	 * Returns the url column (position 1 in obrazky) from the first row with this sekce, or an
	 * empty string. As in getClankyUvod, no ordering is applied.
	 */
	protected String getClankyUvodImage(int id) {
		String clankyImage = "";
		String selectQuery = "SELECT * FROM " + TABLE_OBRAZKY + " WHERE "
				+ KEY_OBRAZKY_SEKCE + "=" + id;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			clankyImage += cursor.getString(1);

		}


		cursor.close();
		db.close();
		return clankyImage;
	}

	
	/**
	 * Gathers every image name the stored content refers to: section icons prefixed with icon-,
	 * then all image URLs, then all voucher images. Sections with an empty or NULL ikona are
	 * excluded by the WHERE test, but a NULL url or img is added as a null entry.
	 */
	protected ArrayList<String> getImagesControl() {
		
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT ikona FROM "+TABLE_SEKCE+" WHERE "+KEY_IKONA+"!=''";

		Cursor cursor = db.rawQuery(selectQuery, null);

		ArrayList<String> array = new ArrayList<String>();
		
		if (cursor.moveToFirst()) {
			do {

				array.add("icon-"+cursor.getString(0));

			} while (cursor.moveToNext());
		}

		// This second query takes every row of obrazky, whether it belongs to a section or an
		// article.
		selectQuery = "SELECT url FROM "+TABLE_OBRAZKY;

		cursor.close();
		cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {

				array.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}
		
		selectQuery = "SELECT img FROM "+TABLE_VOUCHERS;

		cursor.close();
		cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {

				array.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return array;
	}
	
	/**
	 * Returns voucher images only, the same list as the last part of getImagesControl.
	 */
	protected ArrayList<String> getVoucherImagesControl() {
		
		SQLiteDatabase db = this.getWritableDatabase();

		ArrayList<String> array = new ArrayList<String>();
		
		String selectQuery = "SELECT img FROM "+TABLE_VOUCHERS;

		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {

				array.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return array;
	}
	
	/**
	 * Builds a section's form. Returns null when the section has no formular row. Otherwise it
	 * creates a Formular from email (position 1) and confirm (position 2) and adds one field per
	 * formular_fields row in poradi order. Each field's options come from a separate query on
	 * formular_fields_items by field id, so a field with no items gets an empty list.
	 */
	protected Formular getForm(int id) {
		Formular form = null;
		// The id is quoted, but the column's INTEGER affinity turns '5' into 5 before comparing,
		// so the match works as a number.
		String selectQuery = "SELECT * FROM " + TABLE_FORMULAR + " WHERE "
				+ KEY_FORMULAR_SEKCE + "='" + id + "'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			form = new Formular(cursor.getString(1), cursor.getString(2));

			selectQuery = "SELECT * FROM " + TABLE_FORMULAR_FIELDS
					+ " WHERE " + KEY_FORMULAR_FIELDS_SEKCE + "='" + id
					+ "' ORDER BY "+KEY_FORMULAR_FIELDS_PORADI;

			// The form cursor is closed before the variable moves to the fields query. itemsCursor
			// is closed on every pass, so at most one items cursor is open at a time.
			cursor.close();
			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					selectQuery = "SELECT " + KEY_FIELDS_ITEMS_NAZEV + " FROM "
							+ TABLE_FIELDS_ITEMS + " WHERE "
							+ KEY_FIELDS_ITEMS_FIELD + "='" + cursor.getInt(0)
							+ "' ORDER BY "+KEY_FIELDS_ITEMS_PORADI;

					Cursor itemsCursor = db.rawQuery(selectQuery, null);

					ArrayList<String> items = new ArrayList<String>();

					if (itemsCursor.moveToFirst()) {
						do {
							items.add(itemsCursor.getString(0));
						} while (itemsCursor.moveToNext());
					}

					itemsCursor.close();

					// nazev at position 2 and typ at position 3 follow the formular_fields layout.
					// Fields are added in the order the poradi-sorted cursor returns them.
					form.addField(cursor.getString(2), cursor.getString(3),
							items);
				} while (cursor.moveToNext());
			}

		} 

		cursor.close();
		db.close();

		return form;
	}


}
