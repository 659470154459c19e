/*
 * Sells five consumable in-app products and records how many credits were bought. Each button,
 * product id and credit count (1, 2, 3, 5, 10) share an array index. BillingDataSource's LiveData
 * drives the screen: price streams label the buttons, purchase streams report completions, and the
 * in-progress stream re-enables the buttons. A completed purchase is consumed, added to the
 * "achats" total in shared preferences and shown on a result panel. The OK button or the back key
 * then returns the counts to the caller in a result intent.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import java.util.Locale;

import online.dalvalor.billing.BillingDataSource;

public class Acheter extends AppCompatActivity {

    /**
     * productIds and buttonIds are parallel arrays. The counts array in onCreate must also keep
     * the same order and length.
     */
    private final String[] productIds ={"yiken1", "yiken2", "yiken3", "yiken5", "yiken10"};
    private final int[] buttonIds = {R.id.yiken1, R.id.yiken2, R.id.yiken3, R.id.yiken5, R.id.yiken10};
    private BillingDataSource billingSource;

    /**
     * Holds the quantity of the last completed purchase. It is assigned, not summed, on each
     * completion.
     */
    private int mAchats = 0; // nb d'achats - new à chaque lancement de l'activité

    /**
     * Read in onCreate; saveData adds mAchats to it before persisting.
     */
    private int total_achats; // nb d'achats - total accumulé (shared prefs)
    /**
     * Set to true by a completed purchase. onInProcessChanged reads it to decide whether to hand
     * control back.
     */
    private boolean new_achat;

    private boolean hasResult; // false pendant un achat: le retour arrière est bloqué

    /**
     * Passing true disables every button and greys it out. Passing false restores the enabled
     * look.
     */
    private void setButtonsEnabled(boolean DesactiverEffet){
        // Toggle le mode display de tous les boutons en activé/désactivé
        Button btn;

        for (int i=0; i <productIds.length; i++) {

            btn = findViewById(buttonIds[i]);
            if (DesactiverEffet) {
                btn.setEnabled(false);
                btn.setBackgroundResource(R.color.background2);
                btn.setTextColor(ContextCompat.getColor(this, R.color.grey));
            } else {
                btn.setEnabled(true);
                btn.setBackgroundResource(R.drawable.button);
                btn.setTextColor(ContextCompat.getColor(this, R.color.texte));
            }
        }
    }

    /**
     * Hides the purchase buttons and shows the result panel, whose OK button calls returnResult.
     */
    private void showResult(String message){

        findViewById(R.id.screen_main).setVisibility(View.GONE);
        findViewById(R.id.resultat).setVisibility(View.VISIBLE);

        TextView msg_box = findViewById(R.id.info);
        msg_box.setText(message);

    }

    /**
     * Unlike onBackPressed, this result also carries mAchats. Both tag the result with returnCode
     * 5.
     */
    private void returnResult(View v){

        Intent intent = new Intent();
        intent.putExtra("mAchats", mAchats);
        intent.putExtra("total_achats", total_achats);
        intent.putExtra("new_achat", new_achat);
        intent.putExtra("returnCode", 5);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Finds the button's index by linear search, which selects the product id. An unknown button
     * does nothing. Clearing hasResult blocks the back key until the flow ends.
     */
    private void buyProduct(Button btn, View v){

        int id = -1;

        for(int i=0; i<buttonIds.length; i++)
            if(btn.getId() == buttonIds[i]){
                id = i;
                break;
            }

        if(id != -1){

            hasResult = false;
            // True disables the buttons, so no second flow can start while one is running.
            setButtonsEnabled(true);
            billingSource.launchBillingFlow(Acheter.this, productIds[id], null);

        }

    }

    /**
     * Appends " (price)" to the label's current text, so label "X" with price "P" becomes "X (P)".
     * A null emission leaves the label unchanged.
     */
    private static void appendPrice(Button button, String price){

        if (price != null) {

            button.setText(button.getText().toString()
                    + String.format(Locale.ENGLISH, " (%s)", price));
        }

    }

    /**
     * Does nothing unless the status is true. A true status consumes the purchase, which lets the
     * same product be bought again, then credits the quantity.
     */
    private void onPurchaseCompleted(String productID, int quantity, Boolean ok){

        if (ok) {

            billingSource.consumeInappPurchase(productID);
            new_achat = true;
            hasResult = true;
            mAchats = quantity;

            String info;

            // One credit uses the singular message. Otherwise "XX" in the plural message is
            // replaced by the count, e.g. 5 gives "5".
            if(mAchats == 1)
                info = getApplication().getResources().getText(R.string.info_achat).toString();
            else
                info = getApplication().getResources().getText(R.string.info_achats).toString().replace("XX", String.format(Locale.getDefault(), "%d", mAchats));

            // Must run after mAchats is set, since saveData adds it to the stored total.
            saveData();

            showResult(info);
        }

    }

    /**
     * Acts only when a flow ends. If nothing was bought, the buttons come back and the back key
     * works again. After a purchase they stay disabled behind the result panel.
     */
    private void onInProcessChanged(Boolean transactionInProgress){

        if(!transactionInProgress){

            Log.i("CONSOLE", "inProcess = false - new_achat = " + new_achat);

            if (!new_achat) { // Ok - on n'a pas acheté - on peut rendre la main!
                setButtonsEnabled(false);
                hasResult = true;
            }

        }

    }

    private void loadData() { // data are stored in shared_prefs

        // Annotations reads and writes the same file and "achats" key.
        SharedPreferences prefs = this.getSharedPreferences("online.dalvalor.yiking3.prefs", Context.MODE_PRIVATE);
        total_achats = prefs.getInt("achats", 0);

        Log.i("CONSOLE", "LoadData(): total_achats = " + total_achats + " (mAchat = " + mAchats + ")");

    }

    private void saveData() { // data are stored in shared_prefs

        SharedPreferences prefs = this.getSharedPreferences("online.dalvalor.yiking3.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Log.i("CONSOLE", String.format(Locale.getDefault(),"Saved data: mAchat = %d - total_achat %s ---> %d", mAchats, total_achats, total_achats + mAchats));

        // For example, a stored 3 plus a purchase of 5 saves 8. apply() writes asynchronously.
        total_achats += mAchats;
        editor.putInt("achats", total_achats);

        editor.apply();

    }

    @Override
    public void onBackPressed(){

        // The back key is ignored while a billing flow is pending.
        if(!hasResult)
            return;

        Intent intent = new Intent();
        intent.putExtra("total_achats", total_achats);
        intent.putExtra("new_achat", new_achat);
        intent.putExtra("returnCode", 5);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.achats);

        // Loads the stored total before any purchase can add to it.
        loadData();

        new_achat = false;
        hasResult = true;

        findViewById(R.id.id_ok).setOnClickListener(this::returnResult);

        // Create or initialize a BillingDataSource
        billingSource = BillingDataSource.getInstance(getApplication(), productIds, null, null);

        // Without a billing source, the error message is shown and no listeners or observers are
        // attached.
        if(billingSource == null){

            showResult(
                    getApplication()
                            .getResources()
                            .getText(R.string.error_achat2)
                            .toString()
            );

            return;

        }

        for (int i=0; i < buttonIds.length; i++){
            // set buttons with click listener
            Button btn = findViewById(buttonIds[i]);
            btn.setOnClickListener(v -> buyProduct(btn, v));
        }

        LiveData<Boolean> purchased;
        LiveData<String> priceText;

        // Append the text of each product to its button label when it changes
        for(int i=0; i < productIds.length; i++){

            priceText = billingSource.getSkuPrice(productIds[i]);

            Button btn = findViewById(buttonIds[i]);

            priceText.observe(this, price -> appendPrice(btn, price));

        }

        // Observe changes to the purchase status for every product and purchase count
        for(int i=0; i < productIds.length; i++){

            // The productId identifies the SKU
            String productId = productIds[i];
            purchased = billingSource.isPurchased(productId);

            // Credits per product by index, e.g. i = 3 is "yiken5" and credits 5.
            final int purchaseCount = (new int[]{1, 2, 3, 5, 10})[i];

            // The lambda captures this iteration's productId and count, so each observer reports
            // its own product.
            purchased.observe(this, purchaseStatus -> onPurchaseCompleted(productId, purchaseCount, purchaseStatus));
        }

        // Observe the billing flow state
        billingSource.getBillingFlowInProcess().observe(this, inProcess -> onInProcessChanged(inProcess));

    }

}
