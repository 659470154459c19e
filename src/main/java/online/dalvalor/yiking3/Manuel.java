/*
 * Hosts a WebView that shows a bundled HTML page and exposes the Java object WebBridge to its
 * scripts under the name "Android". Page scripts run the consultation through that bridge. They
 * push six line values, state numbers and trait values through setters, and read back hexagram and
 * mutation texts built by HexagramRepository. saveInfo records the resulting hexagram numbers and
 * titles, marks the activity done and stores one Consultation. setPrintIcone unlocks the print
 * menu, whose launchPrint copies the texts into shared preferences and starts Imprimer. Bridge
 * methods are called on a WebView background thread, so UI work is posted through the main-looper
 * handler.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

import app.database.HexagramRepository;
import app.main.Consultation;

public class Manuel extends AppCompatActivity {

	private String appData;
	private String hexa1Title;
	private String hexa2Title;

    private int purchaseCount;
	private int screenWidth;
	private int screenHeight;
	private int enCours;
	private int etat; // < 10 => manuel.html, >= 10 => textes.html
	private int mutCount;
	private int traitNo;
	private int subTraitNo;
	private int hexaNo1;
	private int hexaNo2;
	private int lastChoice;
	/**
	 * Six line values set by setTirage and saved as tirage1 to tirage6; 6 and 9 are treated as
	 * moving lines, and 6 and 8 as broken before the change.
	 */
	private int[] draws;
	/**
	 * Three values set by setValTraits and kept across recreation under keys pf1 to pf3.
	 */
	private int[] traitValues;
	/**
	 * Set only by saveInfo; onBackPressed answers RESULT_OK when true and RESULT_CANCELED
	 * otherwise.
	 */
	private boolean done;

	private HexagramRepository hexagramData;

	private MenuItem printItem;
	/**
	 * Until setPrintIcone sets this, choosing the print item only shows a toast.
	 */
	private boolean printReady;
    private Context appContext;
	/**
	 * Bound to the main looper so bridge methods, which run off the UI thread, can post view
	 * changes.
	 */
	private Handler handler;

	private final String lc_logTag = "CONSOLE";

	/**
	 * Posted by Interpretation so that the page switch to textes.html happens on the UI thread.
	 */
	private final Runnable loadTextRunnable = () -> loadTextPage();
	/**
	 * Shows the print item captured in onCreateOptionsMenu; posted by setPrintIcone.
	 */
	private final Runnable enablePrintRunnable = new  Runnable() {
		@Override
		public void run() {
			printItem.setEnabled(true);
			printItem.setVisible(true); }};

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity starts; the result is passed to handleResult, which does nothing with it.
	 */
	ActivityResultLauncher<Intent> printLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
																				result -> handleResult(result)
																		);


	/**
	 * Any parse failure gives 0, including null or empty input: "12" yields 12 and "x" yields 0.
	 */
	private int parseIntOrZero(String aString) {
		int res;

		try {
			res = Integer.parseInt(aString);
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}

	private void loadTextPage() {
		WebView webView = findViewById(R.id.web_auto);
		webView.loadUrl("file:///android_asset/textes.html");
	}


	private static void handleResult(ActivityResult result) { }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String fichier;
		Intent in;

		super.onCreate(savedInstanceState);
		try {
			// If inflating the layout fails, the activity ends at once, returning the exception
			// message with returnCode -100.
			setContentView(R.layout.manuel);
		} catch (Exception e) {
			finishWithMessage(e.getMessage());
			return;
		}
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		// Width is converted to density-independent units while height stays in raw pixels: for
		// example, 1080 px at density 2.625 gives a width of 411.
		screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
		screenHeight = displayMetrics.heightPixels;

		this.lastChoice = 2;
		// enCours is set to -1 here and then to 0 on the next line; etat stays -1, so a fresh
		// start loads manuel.html.
		this.enCours = this.etat = -1;
		this.hexaNo1 = this.hexaNo2 = this.subTraitNo = this.traitNo = this.mutCount = this.enCours = 0;
		this.traitValues = null;
		this.appData = null;
		this.printReady = false;

		this.appContext = getApplication();

    	final WebView webView = findViewById(R.id.web_auto);
    	in = getIntent();
    	String title = in.getStringExtra("title");
    	this.purchaseCount = in.getIntExtra("achats", 0);
        // A missing or zero "achats" extra becomes 1 before it is handed to the repository.
        if (this.purchaseCount == 0) {
            this.purchaseCount = 1;
        }
    	this.done = false;

		setTitle(title);
		this.hexagramData = new HexagramRepository(this, this.purchaseCount);
		this.handler = new Handler(this.appContext.getMainLooper());

		// These fields are read here as well as in onRestoreInstanceState because the page choice
		// below needs etat now, while onRestoreInstanceState only runs after onStart.
		if (savedInstanceState != null) {
			this.etat = savedInstanceState.getInt("etat");
			this.mutCount = savedInstanceState.getInt("nb_mut");
			this.traitNo = savedInstanceState.getInt("no_trait");
			this.enCours = savedInstanceState.getInt("en_cours");
			this.appData = savedInstanceState.getString("appData");
			this.hexaNo1 = savedInstanceState.getInt("no_hexa1");
			this.hexaNo2 = savedInstanceState.getInt("no_hexa2");
			String st;

			if (this.draws == null) {
				this.draws = new int[6];
			}
			for (int i = 0; i < 6; i++) {
				st = String.format(Locale.ENGLISH, "tirage%d", i + 1);
				this.draws[i] = savedInstanceState.getInt(st);
			}
		}

        webView.clearCache(true);
        webView.clearHistory();
    	webView.getSettings().setJavaScriptEnabled(true);

		// etat values above 9 select textes.html. All others select manuel.html, including the -1
		// used on a fresh start.
		if (this.etat > 9) {
			fichier = "file:///android_asset/textes.html";
		} else {
			fichier = "file:///android_asset/manuel.html";
		}
		Log.i(lc_logTag, "fichier html [" + fichier + "]");
		// The interface is added before loadUrl so that scripts can reach Android.* as soon as the
		// page loads.
		webView.addJavascriptInterface(new WebBridge(this), "Android");
	 	webView.loadUrl(fichier);
	}


//	- - -  menu support  - - -

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.imprimer, menu);
		// The item starts hidden and disabled; enablePrintRunnable reveals it after the page calls
		// setPrintIcone.
		this.printItem = menu.findItem(R.id.print);
		this.printItem.setEnabled(false);
		this.printItem.setVisible(false);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String message;

		// The print item is consumed even when it is not ready, so the toast replaces any default
		// handling.
		if (item.getItemId() == R.id.print) {
			if (this.printReady) {
				launchPrint();
			} else {
				message = this.appContext.getString(R.string.printing_not_yet);
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}

	/**
	 * The launching intent is reused as the result. RESULT_OK is sent even here, so the caller
	 * must check returnCode (-100) to tell this case apart.
	 */
	private void finishWithMessage(String msg) {
		Intent intent = getIntent();

		intent.putExtra("message", msg);
		intent.putExtra("returnCode", -100);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void launchPrint() {
		StringBuilder details;
		String content;
		String code;
		String title;
		int movingLines;

		SharedPreferences sharedPref = this.appContext.getSharedPreferences("online.dalvalor.yiking3.prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		content = "<h1>" + this.hexa1Title + "</h1>";
		// The first hexagram asks the repository with flag true and the second with false,
		// matching getTexte.
		content += this.hexagramData.getHexagram(this.hexaNo1, true);
		editor.putString("hexa1", content);
		details = new StringBuilder("hexa1");

		movingLines = 0;
		if (this.hexaNo2 > 0) {
			content = "<h1>" + this.hexa2Title + "</h1>";
			content += this.hexagramData.getHexagram(this.hexaNo2, false);
			editor.putString("hexa2", content);

			for (int i = 0; i < 6; i++) {
				// Only values 6 and 9 add a mutation section. Its text comes from the first
				// hexagram, with the 1-based line number used in the key.
				if (this.draws[i] == 6 || this.draws[i] == 9) {
					code = String.format(Locale.ENGLISH, "muta%d", i + 1);
					content = this.hexagramData.getMutation(this.hexaNo1, i + 1);
					editor.putString(code, content);
					details.append(":").append(code);
					movingLines++;
				}
			}
		}
		// hexa2 is written whenever hexaNo2 is above 0, but it is listed in cles only if at least
		// one moving line was found.
		if (movingLines > 0) {
			details.append(":hexa2");
		}
		editor.putString("cles", details.toString());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// Imprimer can read the values right away.
		editor.apply();


		title = this.appContext.getString(R.string.title3);
		Intent intent = new Intent(this, Imprimer.class);
		intent.putExtra("title", title);
		this.printLauncher.launch(intent);
	}

//	- - -  others  - - -

	public String buildTrigramHtml(int[] tirage) {
		StringBuilder trigramme;
		boolean moving;
		String tmp;
		String str;

		str = "";

		if (tirage[0] == 6 || tirage[0] == 9 || tirage[1] == 6 || tirage[1] == 9 || tirage[2] == 6 || tirage[2] == 9) {
			moving = false;
			trigramme = new StringBuilder("1-111-111");

			for (int j = 0; j < 3; j++) {
				if (tirage[j] == 6 || tirage[j] == 9) {
					moving = true;
				}
				if (tirage[j] == 6 || tirage[j] == 8) {
					// Character positions 2–4 hold the before-change digits and positions 6–8 the
					// after-change digits, around the '-' separators of the template.
					trigramme.setCharAt(j + 2, '0');
				} else {
					trigramme.setCharAt(j + 2, '1');
				}
			}
			for (int j = 0; j < 3; j++) {
				if (tirage[j] == 6 || tirage[j] == 7) {
					trigramme.setCharAt(j + 6, '1');
				} else {
					trigramme.setCharAt(j + 6, '0');
				}
			}
			if (moving) {
				tmp = this.hexagramData.getTrigramInfo(trigramme.toString());
				// The section heading is added only by whichever half first returns non-empty
				// text.
				if (tmp.length() > 0) {
					str = "<h3>Trigram(s) mutation(s)</h3><h4>\u27bd The first trigram</h4>" + tmp;
				}
				Log.i(this.lc_logTag, "Trigramme1(" + trigramme.toString() + ") = tmp.len = " + tmp.length());
			}
		}

		//- - seconde partie -------
		if (tirage[3] == 6 || tirage[3] == 9 || tirage[4] == 6 || tirage[4] == 9 || tirage[5] == 6 || tirage[5] == 9) {
			moving = false;
			trigramme = new StringBuilder("2-111-111");

			for (int j = 0; j < 3; j++) {
				if (tirage[j+3] == 6 || tirage[j+3] == 9) {
					moving = true;
				}
				if (tirage[j+3] == 6 || tirage[j+3] == 8) {
					trigramme.setCharAt(j + 2, '0');
				} else {
					trigramme.setCharAt(j + 2, '1');
				}
			}
			for (int j = 0; j < 3; j++) {
				if (tirage[j+3] == 6 || tirage[j+3] == 7) {
					trigramme.setCharAt(j + 6, '1');
				} else {
					trigramme.setCharAt(j + 6, '0');
				}
			}
			if (moving) {
				tmp = this.hexagramData.getTrigramInfo(trigramme.toString());
				Log.i(this.lc_logTag, "Trigramme2(" + trigramme.toString() + ") = tmp.len = " + tmp.length());
				if (tmp.length() > 0) {
					// The second trigram is appended under the first one's heading, or it opens
					// its own heading if the first added nothing.
					if (str.length() > 0) {
						str += "<h4>\u27bd The second trigram</h4>" + tmp;
					} else {
						str = "<h3>Trigram(s) mutation(s)</h3><h4>\u27bd The second trigram</h4>" + tmp;
					}
				}
			}
		}
		return str;
	}

	@Override
	public void onBackPressed() {
		Intent intent;

		intent = getIntent();
		// lastChoice is set to 2 in onCreate and is not changed in this class.
		intent.putExtra("last_choice", this.lastChoice);
		Log.i(this.lc_logTag, "done = " + done);

		intent.putExtra("returnCode", 1);
		setResult(this.done ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The tirage keys are written only when draws exists. Restoring reads them regardless, and
		// Bundle.getInt gives 0 for absent keys.
		savedInstanceState.putInt("etat", this.etat);
		savedInstanceState.putInt("no_trait", this.traitNo);
		savedInstanceState.putInt("nb_mut", this.mutCount);
		savedInstanceState.putInt("en_cours", this.enCours);
		savedInstanceState.putString("appData", this.appData);
		savedInstanceState.putInt("no_hexa1", this.hexaNo1);
		savedInstanceState.putInt("no_hexa2", this.hexaNo2);
		String st;

		if (this.draws != null) {
			for (int i = 0; i < 6; i++) {
				st = String.format(Locale.ENGLISH, "tirage%d", i + 1);
				savedInstanceState.putInt(st, this.draws[i]);
			}
		}
		savedInstanceState.putInt("sous_trait", this.subTraitNo);
		if (this.traitValues != null) {
			for (int i = 0; i < 3; i++) {
				st = String.format(Locale.ENGLISH, "pf%d", i + 1);
				savedInstanceState.putInt(st, this.traitValues[i]);
			}
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onStart, so the fields set here override those read in onCreate. It also
		// restores sous_trait and pf1 to pf3, which become 0 when they were not saved.
		super.onRestoreInstanceState(savedInstanceState);

		this.etat = savedInstanceState.getInt("etat");
		this.mutCount = savedInstanceState.getInt("nb_mut");
		this.traitNo = savedInstanceState.getInt("no_trait");
		this.enCours = savedInstanceState.getInt("en_cours");
		this.appData = savedInstanceState.getString("appData");
		this.hexaNo1 = savedInstanceState.getInt("no_hexa1");
		this.hexaNo2 = savedInstanceState.getInt("no_hexa2");
		String st;

		if (this.draws == null) {
			this.draws = new int[6];
		}
		for (int i = 0; i < 6; i++) {
			st = String.format(Locale.ENGLISH, "tirage%d", i + 1);
			this.draws[i] = savedInstanceState.getInt(st);
		}
		this.subTraitNo = savedInstanceState.getInt("sous_trait");
		if (this.traitValues == null) {
			this.traitValues = new int[3];
		}
		for (int i = 0; i < 3; i++) {
			st = String.format(Locale.ENGLISH, "pf%d", i + 1);
			this.traitValues[i] = savedInstanceState.getInt(st);
		}
	}

//  - - -   JavaScript bridge class  - - -

	public class WebBridge {

		/**
		 * Ensures that the Consultation is stored at most once per bridge, and a new bridge is
		 * created on each onCreate.
		 */
		private boolean saved;
		private String text;

		WebBridge(Context context) {
			saved = false;
		}

		private boolean loadText(String fileName, boolean newPart) {
			boolean hexCall = fileName.contains("Hexagramme");
			boolean ok = false;
			int no1;

			if (hexCall) {
				no1 = parseIntOrZero(fileName.substring(10));
				if (no1 > 0 && no1 < 65) {
					this.text = hexagramData.getHexagram(no1, newPart);
					ok = true;
				}
			} else {
				no1 = fileName.indexOf(".");
				int no2 = parseIntOrZero(fileName.substring(8, no1));
				int n = parseIntOrZero(fileName.substring(no1 + 1));
				this.text = hexagramData.getMutation(no2, n);
				ok = true;
			}
			if (this.text == null || this.text.length() <= 0) {
				ok = false;
			}
			return ok;
		}

		@JavascriptInterface
		public void Interpretation() {
			handler.post(loadTextRunnable);
		}

		@JavascriptInterface
		public void callJavaScript(WebView view, String funcName) {
			// Wraps the call in try/catch so that a failing page function logs to the console
			// instead of throwing.
			view.loadUrl("javascript:try{" + funcName + "()}catch(error){console.error(error.message);}");
		}

   		@JavascriptInterface
		public String getTexte(String nom) {
			String txt = "";
			// etat < 10 => manuel.html, >= 10 => textes.html

			if (nom.contains("hexa1") && (hexaNo1 > 0)) {
				txt = hexagramData.getHexagram(hexaNo1, true);
			} else if (nom.contains("hexa2") && (hexaNo2 > 0)) {
				txt = hexagramData.getHexagram(hexaNo2, false);
			} else if (nom.contains("muta")) {
                String zNb = nom.substring(4, 5);
				int i_nb = Integer.parseInt(zNb);
				txt = hexagramData.getMutation(hexaNo1, i_nb);
			}
			return txt;
		}

		@JavascriptInterface
		public int getSousTrait() {
			return subTraitNo;
		}

		@JavascriptInterface
		public void setSousTrait(int value) {
			subTraitNo = value;
		}

		@JavascriptInterface
		public String getData(String dataName, int newPart) {
			boolean part1;

			// newPart 0 maps to the part flag true, and any other value maps to false.
			part1 = newPart == 0;
			this.text = "";
			if (loadText(dataName, part1)) {
				return this.text;
			} else {
				return "";
			}
		}

		@JavascriptInterface
		public int getWidth() {
			return screenWidth;
		}

		@JavascriptInterface
		public int getHeight() {
			return screenHeight;
		}

		@JavascriptInterface
		public String getTrigrammes() {
			String trigrammes1;

			Log.i(lc_logTag, "getTrigramme() Tirage = " + draws[0] + ", " + draws[1] + ", " + draws[2] + ", " + draws[3] + ", " + draws[4] + ", " + draws[5]);
			// A positive purchaseCount gets the computed trigram HTML; otherwise a fixed
			// placeholder heading is returned.
			if (purchaseCount > 0) {
                trigrammes1 = buildTrigramHtml(draws);
            } else {
                trigrammes1 = "<h3>Trigram(s) mutation</h3><p>.../...</p>";
            }
			return trigrammes1;
		}

		@JavascriptInterface
		public void setEnCours(int value) {
			enCours = value;
		}

		@JavascriptInterface
		public int getEtat() {
			Log.i(lc_logTag, "getEtat() " + etat);
			return etat;
		}

		@JavascriptInterface
		public void setEtat(int newVal) {
			etat = newVal;
		}

		@JavascriptInterface
		public int getMut() {
			return mutCount;
		}

		@JavascriptInterface
		public void setMut(int nb) {
			mutCount = nb;
		}

		@JavascriptInterface
		public int getTrait() {
			return traitNo;
		}

		@JavascriptInterface
		public void setTrait(int value) {
			traitNo = value;
			Log.i(lc_logTag, "setTrait() no_trait = " + value);
		}

		@JavascriptInterface
		public void saveInfo(String hexa, String date) {
			String[] infos;
			String tirage;
			Calendar cal;
			String dateTime;

			infos = hexa.split(":");
			cal = Calendar.getInstance();
			dateTime = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d",
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

			hexa1Title = infos[1];
			hexaNo1 = Integer.parseInt(infos[0]);
			if (infos.length > 2) {
				hexa2Title = infos[3];
				hexaNo2 = Integer.parseInt(infos[2]);
			} else {
				hexaNo2 = 0;
				hexa2Title = "";
				mutCount = 0;
			}
			done = true;

			// The six line values are joined as, for example, "7:8:6:9:7:8" and stored with the
			// Consultation.
			tirage = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d",
					draws[0], draws[1], draws[2], draws[3], draws[4], draws[5]);
			if (!this.saved) {
				Consultation consultation;

				if (infos.length == 2) {
					consultation = new Consultation(1, dateTime, infos[1], Integer.parseInt(infos[0]), "", 0, tirage, "", 0);
				} else {
					consultation = new Consultation(1, dateTime, infos[1], Integer.parseInt(infos[0]), infos[3], Integer.parseInt(infos[2]), tirage, "", 0);
				}
				consultation.save(appContext);
				this.saved = true;
			}
		}

		@JavascriptInterface
		public void setTirage(int d1, int d2, int d3, int d4, int d5, int d6) {
			// Allocated on first use, so getTirage and getTrigrammes depend on this having been
			// called first.
			if (draws == null) {
				draws = new int[6];
			}
			draws[0] = d1;
			draws[1] = d2;
			draws[2] = d3;
			draws[3] = d4;
			draws[4] = d5;
			draws[5] = d6;
			Log.i(lc_logTag, "Tirage() tirage = " + draws[0] + ", " + draws[1] + ", " + draws[2] + ", " + draws[1] + ", " + draws[3] + ", " + draws[4] + ", " + draws[5]);
		}

		@JavascriptInterface
		public String getTirage() {
			StringBuilder line = new StringBuilder();
			String st = "";

			for (int j = 0; j < 6; j++) {
				st = String.format(Locale.ENGLISH, "%d:", draws[j]);
				line.append(st);
			}
			// Drops the trailing ':' left by the loop, giving, for example, "7:8:6:9:7:8".
			return line.substring(0, line.length() - 1);
		}

		@JavascriptInterface
		public String getAppData() {
			return appData;
		}

		@JavascriptInterface
		public void setAppData(String data) {
			appData = data;
		}

		@JavascriptInterface
		public void setValTraits(int v1, int v2, int v3) {
			if (traitValues == null) {
				traitValues = new int[3];
			}
			traitValues[0] = v1;
			traitValues[1] = v2;
			traitValues[2] = v3;
		}

		@JavascriptInterface
		public String getValTraits() {
			StringBuilder tmp;
			String st;

			tmp = new StringBuilder();
			st = "";

			for (int j = 0; j < 3; j++) {
				st = String.format(Locale.ENGLISH, "%d:", traitValues[j]);
				tmp.append(st);
			}
			// Returns "v1:v2:v3" after trimming the final ':'.
			return tmp.substring(0,tmp.length()-1);
		}

		@JavascriptInterface
		public void setPrintIcone() {
			// The flag is set directly, while the menu change is posted, since menu items must be
			// touched on the UI thread.
			printReady = true;
			handler.post(enablePrintRunnable);
		}
	}

}
