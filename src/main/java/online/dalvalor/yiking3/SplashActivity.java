package online.dalvalor.yiking3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits 1.8 s on a plain thread, then opens MainActivity and finishes, so Back does not return
 * here.
 */
@SuppressLint( "CustomSplashScreen" )
public class SplashActivity extends AppCompatActivity
{
    private Intent mainIntent;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Préparer la commande de démarrage de l'activité principale
        mainIntent = new Intent( SplashActivity.this, MainActivity.class );

        // Créer et lancer la temporisation :
        // à la fin, demander le lancement direct de la page d'accueil
        Thread timer = new Thread()
        {
            public void run()
            {
                try
                {
                    sleep( 1800 );
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace();
                }
                finally
                {
                    // In finally, so MainActivity still opens if the sleep is interrupted; but not
                    // once this splash is gone (Back, or a rotation that made a new one).
                    if( !isDestroyed() )
                    {
                        startActivity( mainIntent );
                        finish();
                    }
                }
            }
        };

        // Déclencher la temporisation
        timer.start();
    }
}
