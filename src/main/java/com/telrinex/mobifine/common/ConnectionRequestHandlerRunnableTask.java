/*
 * Decides at connection time whether to create a new account or log the stored user on, and
 * returns the chosen task's integer result. call reads the user stored under id 0 and the device
 * IMSI. It runs CreateNewAccountRunnableTask when the IMSI is absent, no user is stored, or the
 * IMSIs differ, and runs LogonRunnableTask otherwise. Each task runs on its own thread inside a
 * FutureTask, and call blocks on get, so the caller's thread waits until that task finishes.
 */
package com.telrinex.mobifine.common;

import android.app.Activity;
import android.util.Log;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.create_new_account.CreateNewAccountRunnableTask;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.user.User;
import com.telrinex.mobifine.util.TelephonyHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Vérifie si l'IMSI du compte utilisateur correspond à l'IMSI du téléphone
 *
 */
public class ConnectionRequestHandlerRunnableTask implements Callable<Integer>{
      
    private Activity context;
    
    public ConnectionRequestHandlerRunnableTask(Activity context){
        this.context = context;
    }
      
    public Integer call() {
             
       // Stays null when the awaited task is interrupted or throws, so callers receive null rather
       // than a code in those cases.
       Integer error = null;
       
       DatabaseHelper dbHelper = new DatabaseHelper(context);
       
       String imsi;
       // The stored account is looked up with key 0, and the code treats a null result as having
       // no local account.
       User user = dbHelper.getUserDao().queryForId(0); 
       
       imsi = TelephonyHelper.getImsi(context);
              
       try{
         
              // A null IMSI skips the user check entirely and goes straight to account creation.
              if (imsi != null){
                  
                 //Si on n'a pas d'utilisateur en base, on cree un compte
                 if (user == null){
                     
                    CreateNewAccountRunnableTask caTask = new CreateNewAccountRunnableTask(this.context);
                        
                    FutureTask<Integer> future = new FutureTask<Integer>(caTask);
                    new Thread(future).start();
                    
                    error = future.get();     
                    
                 }
                 //L'imsi ne correspond pas -> creation d'un nouveau compte
                 else if (!imsi.equals(user.getImsi())){

                    // Reached when the stored IMSI differs from the device's. imsi is non-null in
                    // this branch, so a stored user whose IMSI is null also counts as a mismatch.
                    CreateNewAccountRunnableTask caTask = new CreateNewAccountRunnableTask(this.context);
                        
                    FutureTask<Integer> future = new FutureTask<Integer>(caTask);     
                    new Thread(future).start();
                    
                    error = future.get();     
                   
                 }
                 //L'imsi correspond donc on lance la validation de session via le service web
                 else{
                   
                      //Tache lancee en background                     
                      LogonRunnableTask lrTask = new LogonRunnableTask(this.context, user);
                      
                      FutureTask<Integer> future = new FutureTask<Integer>(lrTask);
                      new Thread(future).start();       
                      
                      //Ici le thread courant attend que le logon renvoie le resultat
                      error = future.get();
                      
                 }
              }
              else{
                 //IMSI absent -> creation d'un nouveau compte
                 CreateNewAccountRunnableTask caTask = new CreateNewAccountRunnableTask(this.context);  
                 
                 FutureTask<Integer> future = new FutureTask<Integer>(caTask);     
                 new Thread(future).start();
                 
                 error = future.get();           
              }

       }
       catch (InterruptedException ex){
           Log.e(this.context.getText(R.string.app_name).toString(), ex.getMessage(), ex);
       }
       catch (ExecutionException exe){
           Log.e(this.context.getText(R.string.app_name).toString(), exe.getMessage(), exe);
       }
       finally{
           // Runs on every path that enters the try block, including the caught exceptions, so the
           // database helper is closed before returning.
           dbHelper.close();
       }
      
       return error;
    
    }

}
