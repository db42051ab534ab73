/*
 * Shows one company's details and turns them into actions: dialing, emailing, opening its links,
 * showing it on the map, requesting directions, saving it as a device contact and toggling it as a
 * favorite. onCreate reads the company Parcelable from the launching intent, or from saved state,
 * binds every view and registers this activity as the click listener for the buttons. setupUI then
 * fills, disables or hides views according to the company's fields, and it runs again on every
 * onResume. onClick dispatches on the clicked view id. The options menu keeps the favorite icon in
 * step with the favorites held by the TftModel singleton. Empty strings, not nulls, mark missing
 * company fields throughout.
 */
package rs.tft.telefonoteka.activities;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import rs.tft.telefonoteka.R;
import rs.tft.telefonoteka.dto.TftCompany;
import rs.tft.telefonoteka.dto.TftCompanyActivity;
import rs.tft.telefonoteka.model.TftModel;

public class CompanyDetailsActivity extends SherlockFragmentActivity implements View.OnClickListener{

	/**
	 * The company being shown; setupUI and every click handler read from it, so it must be set
	 * before setupUI or any click runs. It is also written to the saved state under the key
	 * "company".
	 */
	private TftCompany company;
	
	/**
	 * Favorite toggle created in onCreateOptionsMenu; its own click listener swaps its icon.
	 */
	MenuItem miFavorites;
	MenuItem miAddToContacts;
	
	TextView tvCompanyName;
	TextView tvCompanyAddress;
	TextView tvCompanyDistance;
	ImageView ivCompanyImage;
	
	Button btnCompanyShowOnMap;
	Button btnCompanyAddToContacts;
	Button btnCompanyCall;
	Button btnCompanySendEmail;
	Button btnCompanyGetDirectionsByCar;
	Button btnCompanyGetDirectionsWalking;
	Button btnCompanyGetDirectionsBicycling;
	
	LinearLayout llCompanyPhone;
	TextView tvCompanyPhone;
	LinearLayout llCompanyFax;
	TextView tvCompanyFax;
	LinearLayout llCompanyWorktime;
	TextView tvCompanyWorktime;
	LinearLayout llCompanyEmail;
	TextView tvCompanyEmail;
	LinearLayout llCompanySkype;
	TextView tvCompanySkype;
	LinearLayout llCompanyActivities;
	LinearLayout llCompanyLinks;
	Button btnCompanyWebsite;
	LinearLayout llCompanyFacebook;
	Button btnCompanyFacebook;
	LinearLayout llCompanyTwitter;
	Button btnCompanyTwitter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_activity);
		
		// nalazimo zeljenu firmu
		Intent intent = getIntent();
		// The intent extra wins; saved state is consulted only when the intent carried no company.
		// If both are missing, no views are bound and setupUI is not called here.
		Bundle bnd = intent.getExtras();
		if(bnd != null){
			company = bnd.getParcelable("company");
		}
		if(company == null && savedInstanceState != null){
			company = savedInstanceState.getParcelable("company");
		}
		
		if(company != null){
			setTitle(company.getName());
			
			ivCompanyImage = (ImageView)findViewById(R.id.iv_c_details_image);
			tvCompanyName = (TextView) findViewById(R.id.tv_c_details_name);
			tvCompanyAddress = (TextView)findViewById(R.id.tv_c_details_address);
			tvCompanyDistance = (TextView)findViewById(R.id.tv_c_details_distance);
			
			btnCompanyShowOnMap = (Button)findViewById(R.id.btn_c_details_show_on_map);
			btnCompanyShowOnMap.setOnClickListener(this);
			btnCompanyAddToContacts = (Button)findViewById(R.id.btn_c_details_add_to_contacts);
			btnCompanyAddToContacts.setOnClickListener(this);
			btnCompanyCall = (Button)findViewById(R.id.btn_c_details_call);
			btnCompanyCall.setOnClickListener(this);
			btnCompanySendEmail = (Button)findViewById(R.id.btn_c_details_email);
			btnCompanySendEmail.setOnClickListener(this);
			btnCompanyGetDirectionsByCar = (Button)findViewById(R.id.btn_c_details_directions_by_car);
			btnCompanyGetDirectionsByCar.setOnClickListener(this);
			btnCompanyGetDirectionsWalking = (Button)findViewById(R.id.btn_c_details_directions_walking);
			btnCompanyGetDirectionsWalking.setOnClickListener(this);
			btnCompanyGetDirectionsBicycling = (Button)findViewById(R.id.btn_c_details_directions_bicycling);
			btnCompanyGetDirectionsBicycling.setOnClickListener(this);

			
			// telefon
			llCompanyPhone = (LinearLayout)findViewById(R.id.ll_c_details_phone);
			tvCompanyPhone = (TextView)findViewById(R.id.tv_c_details_phone);
			
			// fax
			llCompanyFax = (LinearLayout)findViewById(R.id.ll_c_details_fax);
			tvCompanyFax = (TextView)findViewById(R.id.tv_c_details_fax);
			
			// vreme
			llCompanyWorktime = (LinearLayout)findViewById(R.id.ll_c_details_worktime);
			tvCompanyWorktime = (TextView)findViewById(R.id.tv_c_details_worktime);
			
			// email
			llCompanyEmail = (LinearLayout)findViewById(R.id.ll_c_details_email);
			tvCompanyEmail = (TextView)findViewById(R.id.tv_c_details_email);
					
			// skype
			llCompanySkype = (LinearLayout)findViewById(R.id.ll_c_details_skype);
			tvCompanySkype = (TextView)findViewById(R.id.tv_c_details_skype);

			// aktivnosti
			llCompanyActivities = (LinearLayout)findViewById(R.id.ll_c_details_activities);
			
			// linkovi
			llCompanyLinks = (LinearLayout)findViewById(R.id.ll_c_details_links);
			// web site
			btnCompanyWebsite = (Button)findViewById(R.id.btn_c_details_website);
			btnCompanyWebsite.setOnClickListener(this);
			// facebook
			llCompanyFacebook = (LinearLayout)findViewById(R.id.ll_c_details_facebook);
			btnCompanyFacebook = (Button)findViewById(R.id.btn_c_details_facebook);
			btnCompanyFacebook.setOnClickListener(this);
			// twitter
			llCompanyTwitter = (LinearLayout)findViewById(R.id.ll_c_details_twitter);
			btnCompanyTwitter = (Button)findViewById(R.id.btn_c_details_twitter);
			btnCompanyTwitter.setOnClickListener(this);
			
			// First fill of the views; onResume calls setupUI again right after, so setupUI has to
			// cope with running more than once.
			setupUI();

		}
		// Home-as-up is enabled even without a company; onOptionsItemSelected turns the press into
		// finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the views each time the activity returns to the front, for example after
		// coming back from the map or a browser.
		setupUI();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle b){
		super.onSaveInstanceState(b);
		// Stores the company under the same key that onCreate falls back to.
		b.putParcelable("company", company);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A company counts as a favorite when the model returns a non-null entry for its id, and
		// the starting icon is chosen from that.
		boolean isFavorite = TftModel.getInstance().getFavorite(company.getId()) != null;
		int currentIcon = (isFavorite) ? R.drawable.ic_action_important : R.drawable.ic_action_not_important;
        menu.add("Omiljeni").setIcon(currentIcon)
        					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
        									 MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // The favorites item is the only item this method adds, so index 0 refers to it.
        miFavorites = menu.getItem(0);
        miFavorites.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Favorite state is looked up again on each click rather than cached, so the
				// toggle follows whatever the model holds at that moment. A favorite is removed
				// and gets the empty icon; otherwise the company is added and gets the filled
				// icon.
				boolean fav = TftModel.getInstance().getFavorite(company.getId()) != null;			
				
				if(fav){
					TftModel.getInstance().removeFavorite(company.getId());
	        		miFavorites.setIcon(R.drawable.ic_action_not_important);
				}else{
					TftModel.getInstance().addFavorite(company);
					miFavorites.setIcon(R.drawable.ic_action_important);
				}
				return true;
			}
        });
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The up button simply closes this screen, returning to the activity beneath it.
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_c_details_show_on_map:{
			// The map screen learns which company to show through the model's selected company,
			// not through the intent, so this must be set before starting it.
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MapActivity forward and drops the
			// activities above it.
			TftModel.getInstance().setSelectedCompany(company);
			Intent showMarkerWindowIntent = new Intent(this, MapActivity.class);
			showMarkerWindowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(showMarkerWindowIntent);
			break;
		}
		 
		case R.id.btn_c_details_call:{
			// Only the first line of the phone field is dialed, and every non-digit is removed.
			// For example, "011/123-456\r\n064 1" becomes "011123456"; a leading plus sign would
			// be stripped too. ACTION_DIAL only opens the dialer with the number filled in.
			String phone = company.getPhone().trim();
			phone = phone.split("\r\n")[0];
			phone = phone.replaceAll("[^\\d]", "");
			
			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:"+phone));
			startActivity(i);
			break;
		}
		
		case R.id.btn_c_details_add_to_contacts:{
		
			  // All contact rows go in as one batch that the contacts provider applies through a
			  // single applyBatch call.
			  ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			  
			  // This raw-contact insert must stay first, because every later row uses
			  // withValueBackReference(..., 0) to take the new raw contact id from the result of
			  // operation 0. Null account type and name create a contact that is not tied to any
			  // account.
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
			  		 .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
			  		 .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());		 
	
			  // Company name
			  if (company.getName() != null) {
			   ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, company.getName()).build());
			  }
			  // Phone number
			  if(!company.getPhone().equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, company.getPhone())
					   .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
			  // Fax
			  if(!company.getFax().equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, company.getFax())
					   .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK).build());
			  // Email
			  if(!company.getEmail().equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.Email.DATA, company.getEmail())
					   .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
			  
			  // Same address format as setupUI: street, then the house number only if a street
			  // exists, then the location after a comma. For example, "Main", "5" and "City" give
			  // "Main 5, City". With no street, the house number is dropped and only "City"
			  // remains.
			  String addr = "";
			  String street = company.getStreet();
			  String houseNum = company.getHouseNumber();
			  String location = company.getLocation();
			  
			  if(!street.equals("")){
				  addr += street;
				  if(!houseNum.equals("")){
					  addr += " "+houseNum;
				  }
			  }
			  if(!location.equals(""))
				  addr += ((addr.equals("")) ? "" : ", ") + location;
			  // Address
			  if(!addr.equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, addr)
					   .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
			   
			  // Skype
			  if(!company.getSkype().equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.Im.DATA, company.getSkype())
					   .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE).build());
			  
			  // Website
			  if(!company.getWebSite().equals(""))
			  ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
					   .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					   .withValue(ContactsContract.CommonDataKinds.Website.URL, company.getWebSite()).build());

			   // Any failure from the provider is caught and its message shown in a toast instead
			   // of crashing; on success a confirmation toast is shown.
			   try { 
			     getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			     Toast.makeText(getApplicationContext(), "Kartica je uspešno dodata u kontakte", Toast.LENGTH_SHORT).show();
			    } catch (Exception e) {               
			     // Display warning	
			     e.printStackTrace();
			     Toast.makeText(getApplicationContext(), "Exception: "+e.getMessage(), Toast.LENGTH_SHORT).show();
			    }    
			
			break;
		}
		
		case R.id.btn_c_details_email:{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);

			// EXTRA_EMAIL takes an array of addresses; here it holds only the company address.
			String recipients[] = {company.getEmail()};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.setType("plain/text"); 
			
			startActivity(emailIntent);
			break;
		}
		
		case R.id.btn_c_details_directions_by_car:
		case R.id.btn_c_details_directions_walking:
		case R.id.btn_c_details_directions_bicycling:{
			// Origin is the user's current position kept in the model and destination is the
			// company coordinates, both as "lat,lng". The resulting embed URL goes to
			// ShowDirectionsActivity as the "url" extra. Each button gives its own travel mode.
			LatLng pos = TftModel.getInstance().getCurrentPosition();
			String travelMode = "walking";
			if(v.getId() == R.id.btn_c_details_directions_by_car)
				travelMode = "driving";
			else if(v.getId() == R.id.btn_c_details_directions_bicycling)
				travelMode = "bicycling";
			String origin = String.valueOf(pos.latitude)+","+String.valueOf(pos.longitude);
			String destination = String.valueOf(company.getLatitude())+","+String.valueOf(company.getLongitude());
			String url = "https://www.google.com/maps/embed/v1/directions?key=YOUR_API_KEY&origin="+origin+"&destination="+destination+"&mode="+travelMode;
			Intent showUrl = new Intent(getApplicationContext(), ShowDirectionsActivity.class);
			showUrl.putExtra("url", url);
			startActivity(showUrl);
			break;
		}
		
		case R.id.btn_c_details_website:{
			String uri = company.getWebSite();
			if(!uri.startsWith("http://") && !uri.startsWith("https://"))
				uri = "http://" + uri;
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(uri));
			startActivity(i);
			break;
		}
		
		case R.id.btn_c_details_facebook:{
			String uri = company.getFacebook();
			if(!uri.startsWith("http://") && !uri.startsWith("https://"))
				uri = "http://" + uri;
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(uri));
			startActivity(i);
			break;
		}
		
		case R.id.btn_c_details_twitter:{
			String uri = company.getTwitter();
			if(!uri.startsWith("http://") && !uri.startsWith("https://"))
				uri = "http://" + uri;
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(uri));
			startActivity(i);
			break;
		}
		
		}
	}
	
	private void setupUI(){
		
		// An empty logo string skips image loading, leaving whatever the image view shows from the
		// layout.
		if(!company.getLogo().equals("")){
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(company.getLogo(), ivCompanyImage);
		}
		
		tvCompanyName.setText(company.getName());
		
		String addr = "";
		String street = company.getStreet();
		String houseNum = company.getHouseNumber();
		String location = company.getLocation();
		
		if(!street.equals("")){
			addr += street;
			if(!houseNum.equals("")){
				addr += " "+houseNum;
			}
		}
		if(!location.equals(""))
			addr += ((addr.equals("")) ? "" : ", ") + location;
		
		tvCompanyAddress.setText(addr);
		
		// ako se u listi omiljenih ne nalazi trenutna firma
		if(TftModel.getInstance().getFavorite(company.getId()) == null){
			
			// Distance is written only for companies not in the favorites. A distance of 0 gives a
			// blank text; otherwise it is shown in meters, so 350 gives "350m".
			String distance = (company.getDistance() == 0) ? "" : Integer.valueOf(company.getDistance()).toString()+"m";
			tvCompanyDistance.setText(distance);
			
		}
		
		// Coordinates of exactly 0,0 are treated as no known location, so the map button and all
		// three direction buttons are disabled.
		if(company.getLatitude() == 0 && company.getLongitude() == 0){
			btnCompanyShowOnMap.setEnabled(false);
			btnCompanyShowOnMap.setText("Lokacija nedostupna");
			btnCompanyGetDirectionsByCar.setEnabled(false);
			btnCompanyGetDirectionsWalking.setEnabled(false);
			btnCompanyGetDirectionsBicycling.setEnabled(false);
		}
		
		// contact
		
		// telefon
		if(company.getPhone().equals("")){
			// With no phone, both the call button and the phone row are switched off; the email
			// block below follows the same pattern.
			btnCompanyCall.setEnabled(false);
			llCompanyPhone.setVisibility(View.GONE);
		}else{
			tvCompanyPhone.setText(company.getPhone());
		}
		
		// fax
		if(company.getFax().equals("")){
			llCompanyFax.setVisibility(View.GONE);
		}else{
			tvCompanyFax.setText(company.getFax());
		}
		
		// vreme
		if(company.getWorkHours().equals("")){
			llCompanyWorktime.setVisibility(View.GONE);
		}else{
			tvCompanyWorktime.setText(company.getWorkHours());
		}
		
		// email
		if(company.getEmail().equals("")){
			btnCompanySendEmail.setEnabled(false);
			llCompanyEmail.setVisibility(View.GONE);
		}else{
			tvCompanyEmail.setText(company.getEmail());
		}
		
		// skype
		if(company.getSkype().equals("")){
			llCompanySkype.setVisibility(View.GONE);
		}else{
			tvCompanySkype.setText(company.getSkype());
		}
		
		// aktivnosti
		if(company.getActivities().size() == 0){
			llCompanyActivities.setVisibility(View.GONE);
		}else{
			int cnt = company.getActivities().size();
			// Clearing first keeps rows from piling up, because setupUI runs on create and again
			// on every resume.
			llCompanyActivities.removeAllViews();
			for(int i=0; i<cnt; i++){
				// Each activity gets its own inflated row, holding its title and an icon that
				// ImageLoader fills from the activity's icon value.
				TftCompanyActivity cActivity = company.getActivities().get(i);
				LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.company_activity_item, null);
				ImageView iv = (ImageView)v.findViewById(R.id.company_activity_image);
				ImageLoader imLoader = new ImageLoader(getApplicationContext());
				imLoader.DisplayImage(cActivity.getIcon(), iv);
				TextView tv = (TextView)v.findViewById(R.id.company_activity_title);
				tv.setText(cActivity.getTitle());
				llCompanyActivities.addView(v);
			}
		}
		
		// social links

		// ako nema social linkova, uklanjamo komponentu
		if(company.getWebSite().equals("") && company.getFacebook().equals("") && company.getTwitter().equals("")){
			// The whole links block is hidden only when the website, Facebook and Twitter fields
			// are all empty. Otherwise each missing link is hidden on its own, and each present
			// one shows its link text on its button.
			llCompanyLinks.setVisibility(View.GONE);
		}else{
			// ako nema web site, uklanjamo dugme
			if(company.getWebSite().equals("")){
				btnCompanyWebsite.setVisibility(View.GONE);
			}else{
				btnCompanyWebsite.setText(company.getWebSite());
			}
			// ako nema facebook, uklanjamo dugme
			if(company.getFacebook().equals("")){
				llCompanyFacebook.setVisibility(View.GONE);
			}else{
				btnCompanyFacebook.setText(company.getFacebook());
			}
			// ako nema twitter, uklanjamo dugme
			if(company.getTwitter().equals("")){
				llCompanyTwitter.setVisibility(View.GONE);
			}else{
				btnCompanyTwitter.setText(company.getTwitter());
			}
		}
		
	}

}
