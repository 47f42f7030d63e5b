/*
 * Shows one member's biography. The title comes from the "name" extra and the body from the
 * "biography" extra, which is rendered as HTML through Html.fromHtml. The toolbar's home button
 * closes the page.
 */
package pl.com.tt.msport.team.teamdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import pl.com.tt.msport.ResumeAwareActivity;
import pl.com.tt.msport.khsanok.R;

public class TeamDetailsBiography extends ResumeAwareActivity
	{
		public static final String EXTRA_NAME = "name";
		public static final String EXTRA_BIOGRAPHY = "biography";

		@Override
		protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);

				setContentView(R.layout.activity_teamdetails_biography);
				Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
				// The layout may lack a toolbar, and then no up arrow is set.
				if (toolbar != null)
				{
					setSupportActionBar(toolbar);
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				}

				loadBiography();
			}

		private void loadBiography()
			{
				Intent intent = getIntent();
				if (intent != null)
					{
						TextView tvMemberName = (TextView) findViewById(R.id.tvBiographyTitle);
						String title = intent.getStringExtra(EXTRA_NAME);
						// getStringExtra returns null for a missing extra, and in that case the
						// layout's own text stays.
						if (title != null)
							{
								tvMemberName.setText(title);
							}

						TextView tvBiographyContent = (TextView) findViewById(R.id.tvBiographyContent);
						String content = intent.getStringExtra(EXTRA_BIOGRAPHY);
						if (content != null)
							{
								tvBiographyContent.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
							}
					}
			}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
			{
				int itemId = item.getItemId();

				switch (itemId)
					{
						case android.R.id.home:
							finish();
							break;
					}

				// Returns true for every item, so the superclass never handles any menu item.
				return true;
			}

	}
