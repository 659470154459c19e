/*
 * Runs a divination session inside a WebView that loads a local HTML page and exposes JsBridge to
 * its script as "Android". The page pushes the six drawn line values, its progress counters and
 * the chosen hexagrams into the activity's fields. It pulls back hexagram, mutation and trigram
 * text from HexagramRepository. Page calls that touch the UI are posted to a main-looper Handler,
 * which either swaps in textes.html or reveals the print menu item. SetTirage must come before
 * getTirage, getTrigrammes, saveInfo or printing read tirage, and saveInfo fills the hexagram
 * numbers that getTexte and startPrint use.
 */
package online.dalvalor.yiking3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Locale;

import app.database.HexagramRepository;
import app.main.Consultation;

public class Auto extends AppCompatActivity
{
	// Methods called from the page's JavaScript through the "Android" object
	public class JsBridge
	{
		/**
		 * Set after the first saveInfo, so one bridge instance stores at most one Consultation
		 * however often the page calls saveInfo.
		 */
		private boolean	saved			= false;
		/**
		 * Result shared by getData and loadHexagramText; getData resets it to empty before each
		 * lookup, and it is the fallback text when a lookup is rejected.
		 */
		private	String 	lastText;

		JsBridge(Context context)
		{
			super();
		}

		private boolean	loadHexagramText(String Id, boolean complet)
		{
			String text = lastText;

			if (Id.contains("Hexagramme"))
			{
				int numero = parseIntOrZero(Id.substring(10));

				// Only 1 to 64 are looked up; outside that range lastText is left as it was and
				// false is returned.
				if ((numero <= 0) || (numero >= 65))
					return (false);

				text = hexagramData.getHexagram(numero, complet);
			}
			else
			{
				int 	i    		= Id.indexOf(".");
				int		hexa_num	= parseIntOrZero(Id.substring(8,i));
				int		trait_num	= parseIntOrZero(Id.substring(i+1));

				text = hexagramData.getMutation(hexa_num, trait_num);
			}
			lastText = text;
			return (lastText.length() > 0);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@JavascriptInterface
		public void callJavaScript(WebView view, String methodName)
		{
			// Wraps the call so a script error is logged to the page console instead of escaping;
			// loadUrl with a javascript: URL runs it in the page already loaded.
			String try_call = "javascript:try{" + methodName + "()}catch(error){console.error(error.message);}";
			view.loadUrl(try_call);
		}

		@JavascriptInterface
		public int getAchats()
		{
			return (purchases);
		}

		@JavascriptInterface
		public String getData(String Id, int complet)
		{
			lastText = "";
			// complet 0 maps to true when passed on, and any other value maps to false.
			if (loadHexagramText(Id, complet==0))
				return (lastText);

			return ("");
		}

		@JavascriptInterface
		public int	getEnCours()
		{
			return (enCours);
		}

		@JavascriptInterface
		public int	getEtat()
		{
			return (etat);
		}

		@JavascriptInterface
		public int	getHeight()
		{
			return (heightPx);
		}

		@JavascriptInterface
		public int getMut()
		{
			return(nbMut);
		}

		@JavascriptInterface
		public int	getStop()
		{
			return (stop);
		}

		@JavascriptInterface
		public String	getTexte(String Id)
		{
			// hexa1 returns the first hexagram with complet true and hexa2 the second with false,
			// each only once saveInfo has set a positive number.
			if ((Id.contains("hexa1")) && (hexagram1No > 0))
			{
				return (hexagramData.getHexagram(hexagram1No, true));
			}
			if ((Id.contains("hexa2")) && (hexagram2No > 0))
			{
				return (hexagramData.getHexagram(hexagram2No, false));
			}
			if (Id.contains("muta"))
			{
				int trait_num 	= Integer.parseInt(Id.substring(4,5));

				return (hexagramData.getMutation(hexagram1No, trait_num));
			}
			return ("");
		}

		@JavascriptInterface
		public String getTirage()
		{
			StringBuilder result = new StringBuilder();

			// Joins the six values with colons, e.g. 7:8:9:6:7:8; the final substring drops the
			// trailing colon.
			for (int i = 0; i < 6; i++)
				result.append(String.format(Locale.ENGLISH, "%d:", tirage[i]));

			return(result.substring(0, result.length()-1));
		}

		@JavascriptInterface
		public int getTrait()
		{
			return(noTrait);
		}

		@JavascriptInterface
		public String getTrigrammes()
		{
			Log.i (CONSOLE, "getTrigramme() Tirage = " + tirage[0] + ", " + tirage[1] + ", " + tirage[2] + ", " + tirage[3] + ", " + tirage[4] + ", " + tirage[5]);
			// Trigram text needs a positive purchases value; otherwise the page gets a fixed
			// placeholder.
			if (purchases > 0)
				return (buildTrigrams(tirage));

			return("<h3>Trigram(s) mutation</h3><p>.../...</p>");
		}

		@JavascriptInterface
		public int	getWidth()
		{
			return (widthPx);
		}

		@JavascriptInterface
		public String	getAppData()
		{
			return appData;
		}

		@JavascriptInterface
		public void		saveInfo(String info, String interpretation)
		{
			// info is "number:heading" for one hexagram or "number:heading:number:heading" when a
			// second hexagram exists, e.g. "12:...:33:...".
			String[]	donnees = info.split(":");
			String		sujet	= "";
			String		date_heure;
			Calendar 	calendrier;

			calendrier = Calendar.getInstance();
			// Calendar.MONTH counts from 0, hence the +1; the stamp reads year-month-day
			// hour:minute:second.
			date_heure = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d", calendrier.get(Calendar.YEAR), calendrier.get(Calendar.MONTH)+1, calendrier.get(Calendar.DAY_OF_MONTH),
					calendrier.get(Calendar.HOUR_OF_DAY), calendrier.get(Calendar.MINUTE), calendrier.get(Calendar.SECOND));
			String tirage_str = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d", tirage[0], tirage[1], tirage[2], tirage[3], tirage[4], tirage[5]);

			heading1 	= donnees[1];
			hexagram1No = Integer.parseInt(donnees[0]);

			if (donnees.length > 2)
			{
				heading2 	= donnees[3];
				hexagram2No = Integer.parseInt(donnees[2]);
			}
			else
			{
				// With no second hexagram, its number, its heading and the mutation count are
				// reset, so getTexte and startPrint skip the second hexagram.
				hexagram2No = 0;
				heading2  = "";
				nbMut     = 0;
			}

			if (!saved)
			{
				// Every save made here passes 2 as the first constructor argument and an empty
				// subject; the two-field case stores an empty heading and 0 for the second
				// hexagram.
				switch (donnees.length)
				{
				case 2:
					new Consultation(2, date_heure, donnees[1], Integer.parseInt(donnees[0]), "", 0, tirage_str, sujet, 0).save(context);
					break;
				default:
					new Consultation(2, date_heure, donnees[1], Integer.parseInt(donnees[0]), donnees[3], Integer.parseInt(donnees[2]), tirage_str, sujet, 0).save(context);
					break;
				}
				saved = true;
			}
		}

		@JavascriptInterface
		public void		setAppData(String data)
		{
			appData = data;
		}

		@JavascriptInterface
		public void		SetTirage(int val1, int val2, int val3, int val4, int val5, int val6)
		{
			// Allocated on first use because onCreate resets tirage to null unless a saved state
			// restored it.
			if (tirage == null)
				tirage = new int[6];
			tirage[0] = val1;
			tirage[1] = val2;
			tirage[2] = val3;
			tirage[3] = val4;
			tirage[4] = val5;
			tirage[5] = val6;

			Log.i(CONSOLE, "Tirage() tirage = " + tirage[0] + ", " + tirage[1] + ", " + tirage[2] + ", " + tirage[3] + ", " + tirage[4] + ", " + tirage[5]);
		}

		@JavascriptInterface
		public void		Stop(int val)
		{
			stop = val;
			Log.i(CONSOLE, "Stop() stop = " + stop);
		}

		@JavascriptInterface
		public void		Interpretation()
		{
			// Methods exposed to JavaScript run off the main thread, so the page swap is posted to
			// the main-looper handler instead of touching the WebView here.
			handler.post(interpretRunnable);
		}

		@JavascriptInterface
		public void		Etat(int value1, int value2, int value3, int value4)
		{
			etat	= value1;
			nbMut	= value2;
			noTrait	= value3;
			enCours	= value4;
			Log.i(CONSOLE, "Etat() etat = " + etat + " nb_mut " + nbMut + " no_trait " + noTrait);
		}

		@JavascriptInterface
		public void		EnCours(int value)
		{
			enCours	= value;
			Log.i (CONSOLE, "en_cours = " + enCours);
		}

		@JavascriptInterface
		public void setPrintIcone()
		{
			// The flag is what onOptionsItemSelected checks; the posted runnable makes the item
			// visible on the main thread.
			printReady =true;
			handler.post(enablePrintRunnable);
		}
	}

	/**
	 * Launches Imprimer from startPrint; the result that comes back is ignored by handleResult.
	 */
	ActivityResultLauncher<Intent>	resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));

	private static void	handleResult(ActivityResult result)
	{
	}


	private int 			widthPx;
	private int 			heightPx;
	private Context	 		context;
	private HexagramRepository		hexagramData;
	/**
	 * Copied from the "achats" extra and set to 1 when that is 0; passed to HexagramRepository and
	 * checked by getTrigrammes.
	 */
	private int				purchases;
	private Handler 		handler;
	private String 			appData;
	private String			heading1;
	private String			heading2;
	private int 			hexagram1No;
	private int 			hexagram2No;
	/**
	 * Always 2 here; returned to the caller as last_choice when Back is pressed.
	 */
	private int				lastChoice;
	/**
	 * Progress value reported by the page; a restored value above 6 makes onCreate open
	 * textes.html directly.
	 */
	private int 			etat;
	/**
	 * Six line values, index 0 first; 6 and 9 are the values buildTrigrams and startPrint treat as
	 * changing. Null until SetTirage runs or a state is restored.
	 */
	private int[]			tirage;
	private	int 			stop;
	private	int 			nbMut;
	private int				noTrait;
	private int 			enCours;
	private	boolean 		printReady;
	private MenuItem		printItem;
	private final String	CONSOLE = "CONSOLE";

	/**
	 * Any parse failure yields 0, which loadHexagramText either rejects as out of range or passes
	 * on to getMutation.
	 */
	private int parseIntOrZero(String Id)
	{
		try
		{
			return (Integer.parseInt(Id));
		}
		catch(Exception nfe)
		{
			return(0);
		}
	}

	/**
	 * Uses printItem as set by onCreateOptionsMenu; it is run through handler so the menu is
	 * touched on the main thread.
	 */
	private final Runnable enablePrintRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			printItem.setEnabled(true);
			printItem.setVisible(true);
		}
	};

	private final Runnable interpretRunnable = () -> loadTextPage();


	/**
	 * Replaces the page in the same WebView, so textes.html reaches the same JsBridge instance and
	 * the state it holds.
	 */
	private void	loadTextPage() 
	{
		WebView webView = findViewById(R.id.web_auto);
		webView.loadUrl("file:///android_asset/textes.html");

	}

	/**
	 * The result code is RESULT_OK, so callers tell this error apart by the returnCode extra of
	 * -100.
	 */
	private void finishWithError(String message)
	{
		Intent intent = getIntent();

		intent.putExtra("message", message);
		intent.putExtra("returnCode", -100);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Stores each text to print in shared preferences, then starts Imprimer with only a title
	 * extra. The "cles" value lists the stored keys in order: with tirage 7,9,8,8,6,7 and a second
	 * hexagram it is "hexa1:muta2:muta5:hexa2". Without a second hexagram it is just "hexa1"; a
	 * second hexagram with no 6 or 9 is stored but not listed.
	 */
	private void	startPrint()
	{
		SharedPreferences.Editor sharedPref;
		String						title;
		int 				nb_mut = 0;
		StringBuilder				mut_liste = new StringBuilder();

		sharedPref = context.getSharedPreferences("online.dalvalor.yiking3.prefs", MODE_PRIVATE).edit();
		mut_liste.append("hexa1");
		sharedPref.putString("hexa1", "<h1>"+heading1+"</h1>" + hexagramData.getHexagram(hexagram1No, true));
		if (hexagram2No > 0)
		{
			sharedPref.putString("hexa2", "<h1>"+heading2+"</h1>" +  hexagramData.getHexagram(hexagram2No, false));

			nb_mut = 0;
			for (int i = 0; i < 6; i++)
			{
				// 6 and 9 mark a changing line, so the first hexagram's mutation text for that
				// line is stored under muta1 to muta6.
				if ((tirage[i]==6) || (tirage[i]==9))
				{
					String mutation = String.format(Locale.ENGLISH, "muta%d", i+1);

					String string = hexagramData.getMutation(hexagram1No, i + 1);
					sharedPref.putString(mutation, string);
					nb_mut++;
					mut_liste.append(":").append(mutation);
				}

			}
		}
		if (nb_mut > 0)
			mut_liste.append(":hexa2");
		sharedPref.putString("cles", mut_liste.toString());
		// apply writes to disk asynchronously, but the in-memory values are already visible to
		// later readers of the same preferences.
		sharedPref.apply();

		title = context.getString(R.string.title2);
		Intent intent = new Intent(this, Imprimer.class);
		intent.putExtra("title", title);
		resultLauncher.launch(intent);
	}


	// Trigram key "n-abc-def": trigram n, its lines before (abc) and after (def) mutation, 1 = yang
	public String	buildTrigrams(int[] donnees)
	{
		String 			result = "";
		StringBuilder 	trigrammeTxt;
		boolean			first_time;

		// The lower trigram, values 0 to 2, is described only when one of its lines is 6 or 9.
		// Before mutation 6 and 8 are yin; after it 6 and 7 are yang. So 9,8,7 gives before 1,0,1
		// and after 0,0,1, key "1-101-001". Positions 2 to 4 hold the before bits and 6 to 8 the
		// after bits.
		if ((donnees[0] == 6) || (donnees[0] == 9) || (donnees[1] == 6) || (donnees[1] == 9) || (donnees[2] == 6) || (donnees[2] == 9))
		{
			first_time   = false;
			trigrammeTxt = new StringBuilder("1-111-111");
			for (int k = 0; k < 3; k++)
			{
				if ((donnees[k] == 6) || (donnees[k] == 9))
					first_time = true;
				if ((donnees[k] == 6) || (donnees[k] == 8))
					trigrammeTxt.setCharAt(k + 2, '0');
				else
					trigrammeTxt.setCharAt(k + 2, '1');
			}
			for (int k = 0; k < 3; k++)
			{
				if ((donnees[k] == 6) || (donnees[k] == 7))
					trigrammeTxt.setCharAt(k + 6, '1');
				else
					trigrammeTxt.setCharAt(k + 6, '0');
			}
			if (first_time)
			{
				String tmp = hexagramData.getTrigramInfo(trigrammeTxt.toString());

				// An empty lookup adds nothing, so a key the repository has no text for just drops
				// this section.
				if (tmp.length() > 0)
					result += "<h3>Trigram(s) mutation(s)</h3><h4>\u27bd The first trigram</h4>" + tmp;
				Log.i (CONSOLE, "Trigramme1(" + trigrammeTxt.toString() + ") = tmp.len = " + tmp.length());
			}
		}

		// Same build for the upper trigram, values 3 to 5, under prefix 2.
		if ((donnees[3] == 6) || (donnees[3] == 9) || (donnees[4] == 6) || (donnees[4] == 9) || (donnees[5] == 6) || (donnees[5] == 9))
		{
			first_time   = false;
			trigrammeTxt = new StringBuilder("2-111-111");
			for (int k = 0; k < 3; k++)
			{
				if ((donnees[k + 3] == 6) || (donnees[k + 3] == 9))
					first_time = true;
				if ((donnees[k + 3] == 6) || (donnees[k + 3] == 8))
					trigrammeTxt.setCharAt(k + 2, '0');
				else
					trigrammeTxt.setCharAt(k + 2, '1');
			}
			for (int k = 0; k < 3; k++)
			{
				if ((donnees[k + 3] == 6) || (donnees[k + 3] == 7))
					trigrammeTxt.setCharAt(k + 6, '1');
				else
					trigrammeTxt.setCharAt(k + 6, '0');
			}
			if (first_time)
			{
				String tmp = hexagramData.getTrigramInfo(trigrammeTxt.toString());
				Log.i(CONSOLE, "Trigramme2(" + trigrammeTxt.toString() + ") = tmp.len = " + tmp.length());
				// The section heading is added here only when the first trigram contributed
				// nothing.
				if (tmp.length() > 0)
					result += ((result.length() > 0) ? "<h4>\u27bd The second trigram</h4>" : "<h3>Trigram(s) mutation(s)</h3><h4>\u27bd The second trigram</h4>") + tmp;
			}
		}
		return (result);
	}

	@Override
	public void 	onBackPressed()
	{
		Intent intent = getIntent();

		intent.putExtra("last_choice", lastChoice);
		intent.putExtra("returnCode", 1);
		Log.i(CONSOLE, "no_trait = " + noTrait);
		// The caller gets RESULT_OK only when the page last reported noTrait 6, otherwise
		// RESULT_CANCELED; both carry last_choice and returnCode 1.
		setResult((noTrait == 6) ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void 	onCreate(@Nullable Bundle savedInstanceState)
	{
	String			title;
	String			page_html;


    super.onCreate(savedInstanceState);
    try
    {
		// A layout inflation failure ends the activity through finishWithError instead of
		// continuing without views.
		setContentView(R.layout.auto);
    }
    catch (Exception e)
	{
		finishWithError(e.getMessage());
		return;
	}

    DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
    widthPx 		= metrics.widthPixels;
    // Width in dp picks the page: 1080 px at density 2.625 gives 411 dp, under 600, so auto1.html
    // is used unless etat is above 6.
    int width_dp 	= (int) (widthPx / metrics.density);
    heightPx		= metrics.heightPixels;

	appData 		= null;
    lastChoice		= 2;
    etat			= -1;
    hexagram2No 	= 0;
    hexagram1No 	= 0;
    enCours			= 0;
    noTrait 		= 0;
    nbMut			= 0;
    stop			= 0;
    printReady		= false;
    tirage			= null;
	context 		= getApplication();

    // Restores the same keys onSaveInstanceState writes; tirage is rebuilt from tirage1 to
    // tirage6, with 0 for any key that is missing.
    if (savedInstanceState != null)
	{
    	etat 		= savedInstanceState.getInt("etat");
		stop		= savedInstanceState.getInt("stop");
		nbMut 		= savedInstanceState.getInt("nb_mut");
		noTrait 	= savedInstanceState.getInt("no_trait");
		enCours		= savedInstanceState.getInt("en_cours");
    	appData		= savedInstanceState.getString("appData");
    	hexagram1No = savedInstanceState.getInt("no_hexa1");
    	hexagram2No = savedInstanceState.getInt("no_hexa2");
		if (tirage == null)
			tirage = new int[6];
    	for (int i = 0; i < 6; i++)
			tirage[i] = savedInstanceState.getInt(String.format(Locale.ENGLISH, "tirage%d", i+1));
    }
    WebView webView = findViewById(R.id.web_auto);

    Intent intent 	= getIntent();
    title			= intent.getStringExtra("title");
    int language 	= intent.getIntExtra("Langue", 0);
	purchases		= intent.getIntExtra("achats", 0);
	// A missing or zero "achats" extra becomes 1, so getTrigrammes returns real trigram text by
	// default.
	if (purchases == 0)
		purchases = 1;

    Log.i("AUTO", "Langue " + language);
    setTitle(title);
    hexagramData 	= new HexagramRepository(this, purchases);
    handler = new Handler(context.getMainLooper());
    webView.clearCache(true);
    webView.clearHistory();
    WebSettings settings = webView.getSettings();

	settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setJavaScriptEnabled(true);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    page_html = "file:///android_asset/auto.html";
    if (etat > 6)
        page_html = "file:///android_asset/textes.html";
    else if (width_dp < 600)
        page_html = "file:///android_asset/auto1.html";

    Log.i(CONSOLE,"fichier html [" + page_html + "]");
    // Registered before loadUrl so the page's script can call Android as soon as it runs.
    webView.addJavascriptInterface(new JsBridge(this), "Android");
    webView.loadUrl(page_html);
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.imprimer, menu);
		printItem = menu.findItem(R.id.print);
		// Kept hidden and disabled until the page calls setPrintIcone.
		printItem.setEnabled(false);
		printItem.setVisible(false);
		return (true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case (R.id.print):
			// printReady is set only by setPrintIcone; until then a toast is shown instead of
			// printing.
			if (printReady)
				startPrint();
			else
				Toast.makeText(getBaseContext(), context.getString(R.string.printing_not_yet), Toast.LENGTH_LONG).show();
			return (true);
		default:
			return (false);
		}
	}

	@Override
	protected void	onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		etat 			= savedInstanceState.getInt("etat");
		stop			= savedInstanceState.getInt("stop");
		nbMut 			= savedInstanceState.getInt("nb_mut");
		noTrait 		= savedInstanceState.getInt("no_trait");
		enCours			= savedInstanceState.getInt("en_cours");
		hexagram1No 	= savedInstanceState.getInt("no_hexa1");
		hexagram2No 	= savedInstanceState.getInt("no_hexa2");
		appData			= savedInstanceState.getString("appData");
        // Values missing from the bundle read back as 0, as in onCreate.
        if (tirage == null)
        	tirage = new int[6];
		for (int i = 0; i < 6; i++)
			tirage[i] = savedInstanceState.getInt(String.format(Locale.ENGLISH, "tirage%d", i+1));
	}

	@Override
	public void	onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt("etat", etat);
		savedInstanceState.putInt("stop", stop);
		savedInstanceState.putInt("no_trait", noTrait);
		savedInstanceState.putInt("nb_mut",  nbMut);
		savedInstanceState.putInt("en_cours", enCours);
		savedInstanceState.putString("appData", appData);
		savedInstanceState.putInt("no_hexa1", hexagram1No);
		savedInstanceState.putInt("no_hexa2", hexagram2No);
        // Negative entries are not stored, so after a restore they read back as 0; a null tirage
        // stores none of the six keys.
        if (tirage != null)
        	for (int i = 0; i < 6; i++)
        		if (tirage[i] >= 0)
        		savedInstanceState.putInt(String.format(Locale.ENGLISH, "tirage%d", i+1), tirage[i]);
        super.onSaveInstanceState(savedInstanceState);
	}

}
