/*
 * Shows a PDF report passed in as Base64 text and lets the user share it. onCreate decodes the
 * text into report.pdf under the app's external Pictures directory and loads that file into the
 * PDFView. The share action later builds a content URI for the same path, so it sends whatever
 * onCreate last wrote there.
 */
package com.velrotix.accounting.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velrotix.accounting.BuildConfig;
import com.velrotix.accounting.R;
import com.velrotix.accounting.util.DateFormatter;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.Date;

public final class PdfViewer extends AppCompatActivity {
	/**
	 * Overwrites any earlier report.pdf, so only the latest report is kept; a null external
	 * directory ends in a NullPointerException.
	 */
	private final File saveBase64ToFile(String data) {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (externalFilesDir != null) {
			File file = new File(externalFilesDir, "report.pdf");
			kotlin.io.FilesKt.writeBytes(file, bytes);
			file.deleteOnExit();
			return file;
		}
		throw new NullPointerException();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.actvity_pdf_viewer);
		setTitle("PDF report");
		String data = getIntent().getStringExtra("base_64_data");
		PDFView pdfView = findViewById(R.id.pdfView);
		// The file is written before the viewer opens it, so loading reads the freshly decoded
		// bytes.
		PDFView.Configurator configurator = pdfView.fromFile(saveBase64ToFile(data));
		configurator.defaultPage(0);
		configurator.spacing(10);
		configurator.load();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_pdf, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() != R.id.action_share) {
			return super.onOptionsItemSelected(menuItem);
		}
		File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (externalFilesDir != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/pdf");
			String text = "PDF report created on " + DateFormatter.formatDayLong(new Date().getTime());
			intent.putExtra(Intent.EXTRA_SUBJECT, "Clearbook PDF report");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// The authority is the application id plus .provider and has to match a FileProvider
			// declared for the app, or getUriForFile throws.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					BuildConfig.APPLICATION_ID + ".provider", new File(externalFilesDir, "report.pdf")));
			startActivity(Intent.createChooser(intent, "Share via"));
			return true;
		}
		throw new NullPointerException();
	}
}
