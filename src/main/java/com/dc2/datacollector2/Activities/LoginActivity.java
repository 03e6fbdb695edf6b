/*
 * Email and password sign-in with Firebase Authentication. onCreate goes straight to
 * FoldersActivity when a user is already signed in. Otherwise the login button calls
 * loginFirebase, which checks that both fields are filled and signs in asynchronously; on success
 * it opens FoldersActivity and finishes this screen. A help icon opens a web page.
 */
package com.dc2.datacollector2.Activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.dc2.datacollector2.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    /**
     * Firebase instance cached for loginFirebase.
     */
    private FirebaseAuth mAuth;
    private TextInputEditText editEmail, editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);

        Button buttonLogin = findViewById(R.id.buttonLogin);

        ImageView imgHelp = findViewById(R.id.imgHelp);

        //Se o utilizador já tiver iniciado sessão, vai diretamente para a FoldersActivity
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(LoginActivity.this, FoldersActivity.class);
            startActivity(intent);
            // finish() does not end onCreate, so the listeners below are still set on the closing
            // screen.
            finish();

        }

        //Quando o botão é clicado chama a função loginFirebase()
        buttonLogin.setOnClickListener(view -> loginFirebase());

        // SRC_ATOP keeps the icon's shape and alpha and recolors it with the tint below.
        ImageViewCompat.setImageTintMode(imgHelp, PorterDuff.Mode.SRC_ATOP);

        ImageViewCompat.setImageTintList(imgHelp, ColorStateList.valueOf(Color.parseColor("#80000000")));


        imgHelp.setOnClickListener(view -> {

            // Opens in whichever app handles ACTION_VIEW for the URL; startActivity throws
            // ActivityNotFoundException if none does.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/help/#/"));
            startActivity(intent);

        });


    }


    private void loginFirebase() {

        // requireNonNull turns a null getText result into a NullPointerException instead of a
        // later failure.
        String email = Objects.requireNonNull(editEmail.getText()).toString();
        String password = Objects.requireNonNull(editPassword.getText()).toString();

        //verifica se os campos estão vazios ou não
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {

            // Sign-in completes later in this listener, and the button can be pressed again
            // meanwhile, which starts another sign-in.
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {

                if (task.isSuccessful()) {

                    Toast.makeText(LoginActivity.this, "Login efetuado com sucesso!", Toast.LENGTH_SHORT).show();
                    //Se o login for sucedido, é efetuada a transição para a FoldersActivity
                    Intent intent = new Intent(LoginActivity.this, FoldersActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack.
                    finish();

                } else
                    Toast.makeText(LoginActivity.this, "Login falhou!", Toast.LENGTH_SHORT).show();

            });

        } else {
            Toast.makeText(LoginActivity.this, "Preencha todos os campos.", Toast.LENGTH_SHORT).show();
        }
    }
}
