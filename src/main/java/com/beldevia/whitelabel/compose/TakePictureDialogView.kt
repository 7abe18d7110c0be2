/*
 * Lays out a full-width, centered column that asks the user to take a picture: a bold title, a
 * filled button in the given primary color, a white button whose text takes that color, and a
 * cancel text button. The composable holds no state, and each tap goes straight to the matching
 * callback from the caller.
 */
package com.beldevia.whitelabel.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.beldevia.whitelabel.R

@Composable
fun PreviewTakePictureDialogView() {
    // Passes the shared primaryColor and empty lambdas, so every click does nothing; the trailing
    // lambda binds to onCancelClicked.
    TakePictureDialogView(primaryColor, {}, {}) {}
}

@Composable
fun TakePictureDialogView(primaryColor: Color, onTakePictureClicked: () -> Unit, onHelpAndSupportClicked: () -> Unit, onCancelClicked: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title has 24 dp side padding and centered text, so long translations wrap inside the
        // column.
        Text(
            text = stringResource(id = R.string.take_picture_title),
            modifier = Modifier
                .padding(start = 24.dp, end = 24.dp),
            color = textColorDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // Padding comes before fillMaxWidth, so the button fills the width left after the 24 dp
        // side insets, and the 35 dp top gap separates it from the title.
        Button(
            onClick = onTakePictureClicked,
            modifier = Modifier
                .padding(top = 35.dp, start = 24.dp, end = 24.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = primaryColor,
                contentColor = Color.White
            )
        ) {
            Text(text = stringResource(id = R.string.take_picture_button))
        }
        // Uses the first button's colors in reverse, a white background with primaryColor text.
        Button(
            onClick = onHelpAndSupportClicked,
            modifier = Modifier
                .padding(top = 15.dp, start = 24.dp, end = 24.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = primaryColor
            )
        ) {
            Text(text = stringResource(id = R.string.take_picture_help))
        }
        // navigationBarsPadding adds the navigation bar inset after the 15 dp bottom padding, so
        // cancel stays above the system bar.
        TextButton(
            onClick = onCancelClicked,
            modifier = Modifier
                .padding(top = 34.dp, bottom = 15.dp)
                .navigationBarsPadding(),
        ) {
            Text(text = stringResource(id = R.string.take_picture_cancel))
        }
    }
}
