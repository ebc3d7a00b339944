/*
 * Displays one party event: banner image, organizer and title, description, dates and times,
 * artists, price, location, distance, an optional more-info link, a map marker and a buy or book
 * row. Both factory methods put either the event's JSON or its id into the arguments. When
 * arguments are set, onCreate starts a network load by id. onEntityLoaded then either fills the
 * views at once or stores the event until onCreateView does. refreshSiteLocationMap places the
 * marker only after both the map callback and the event have arrived. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.garlenix.android.garlenix.fragment.PartyEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.activity.EventPaymentsActivity;
import com.garlenix.android.garlenix.custom.fragment.OnFragmentInteractionListener;
import com.garlenix.android.garlenix.data.dao.Entity;
import com.garlenix.android.garlenix.data.dao.EventLoadHandler;
import com.garlenix.android.garlenix.data.dao.PartyEventRequest;
import com.garlenix.android.garlenix.data.model.PartyEvent;
import com.garlenix.android.garlenix.manager.location.GarlenixLocationManager;
import com.garlenix.android.garlenix.util.Util;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link PartyEventDisplayInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartyEventDisplayInfoFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GarlenixLocationManager.PositionChangeNotifier, View.OnClickListener, EventLoadHandler, GoogleMap.OnMarkerClickListener {
  /**
   * Argument keys. Each factory method sets only one of them, and onCreate checks the JSON key
   * first.
   */
  private static final String PARTY_EVENT_OBJ = "party_event";
  private static final String PARTY_EVENT_ID = "party_event_id";

  /**
   * Created in onCreate, attached to every event passed to loadPartyEvent(PartyEvent), and
   * destroyed in onDestroy.
   */
  GarlenixLocationManager locationManager;
  private OnFragmentInteractionListener mListener;
  /**
   * Stays null until the download finishes or setPartyEvent is called. onCreateView, the map code
   * and the buy button all read it.
   */
  private PartyEvent partyEvent;
  private ImageView partyBanner;
  private TextView eventOrganizerTitle;
  private TextView eventDescription;
  private TextView eventDate;
  private TextView eventTime;
  private TextView eventArtist;
  private TextView eventLocation;
  private TextView moreInfo;
  /**
   * Info link of the event last shown. onClick opens it when the more-info text is tapped.
   */
  private String moreInfoUrl;
  private TextView eventDistance;
  private TextView eventPrice;
  private Button buyTicketsButton;
  private View buyTicketsRow;
  private Location currentLocation;

  private GoogleMap gMap;
  private SupportMapFragment map;
  /**
   * True once a marker has been added to the current gMap. onMapReady resets it so a newly
   * delivered map gets its marker.
   */
  boolean mapLoaded = false;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param pEvent A Party Event to get basic info from the event.
   * @return A new instance of fragment PartyEventDisplayInfoFragment.
   */
  public static PartyEventDisplayInfoFragment newInstance(PartyEvent pEvent) {
    // The event travels in the Bundle as a JSON string. onCreate later reads back only its id, and
    // the full data is downloaded again.
    PartyEventDisplayInfoFragment fragment = new PartyEventDisplayInfoFragment();
    Bundle args = new Bundle();
    String peJsonFormat = pEvent.getJsonString();
    args.putString(PARTY_EVENT_OBJ, peJsonFormat);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Arguments carry only the id. onCreate falls back to it when no JSON argument is present.
   */
  public static PartyEventDisplayInfoFragment newInstance(int partyEventId) {
    PartyEventDisplayInfoFragment fragment = new PartyEventDisplayInfoFragment();
    Bundle args = new Bundle();
    args.putInt(PARTY_EVENT_ID, partyEventId);
    fragment.setArguments(args);
    return fragment;
  }

  public PartyEventDisplayInfoFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any load starts, so that loadPartyEvent(PartyEvent) can attach it to the
    // downloaded event.
    locationManager = new GarlenixLocationManager(getActivity(), this);

    if (getArguments() != null) {
      // A missing key gives null, and a parse error is swallowed and leaves jsonEvent null. In
      // both cases the id argument is used instead.
      String auxPEJson = getArguments().getString(PARTY_EVENT_OBJ, null);
      JSONObject jsonEvent = null;
      if (auxPEJson != null) {
        try {
          jsonEvent = new JSONObject(auxPEJson);
        } catch (JSONException e) {
        }
      }

      if (jsonEvent != null) {
        PartyEvent pEvent = new PartyEvent(jsonEvent);
        // Only the id of the passed event is used. Fields already in the JSON are not shown until
        // the download returns.
        loadPartyEvent(pEvent.getId());
      } else {
        // If the key is absent, the id defaults to 0.
        int pEventId = getArguments().getInt(PARTY_EVENT_ID, 0);
        loadPartyEvent(pEventId);
      }
    }
  }

  public PartyEvent getPartyEvent() {
    return partyEvent;
  }

  public void setPartyEvent(PartyEvent partyEvent) {
    this.partyEvent = partyEvent;
  }

  private void loadPartyEvent(PartyEvent pEvent) {
    pEvent.setGarlenixLocationManager(locationManager);

    setPartyEvent(pEvent);

    loadPartyEventIntoView(pEvent);
  }

  private void loadPartyEvent(int pEventId) {
      //Request Event data
      PartyEventRequest peRequest = new PartyEventRequest();
      // FORCE_DONWLOAD with CACHE_TIME_NONE requests fresh data. The result comes back through
      // this fragment's onEntityLoaded, because the fragment is set as the handler.
      peRequest.setEventId(pEventId)
          .setHandler(this)
          .load(getContext(), Entity.CacheManagement.FORCE_DONWLOAD, Entity.CACHE_TIME_NONE);
  }

  private void displayBuyTickets(boolean displayBuyMenu) {
    // The row is null before onCreateView runs, so calls made earlier do nothing.
    if (buyTicketsRow != null) {
      buyTicketsRow.setVisibility(displayBuyMenu ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Most view fields are null-checked, so the method only fills views that have been found in the
   * inflated layout.
   */
  public void loadPartyEventIntoView(PartyEvent partyEvent) {
    if (partyEvent != null) {
      if (partyBanner != null) {
        // A focus point of (0.5, 0.0) keeps the top centre of the banner visible when the image is
        // cropped to fit.
        PointF focusPoint = new PointF(0.5f, 0.0f);

        SimpleDraweeView banner = (SimpleDraweeView)partyBanner;
        banner.getHierarchy().setActualImageFocusPoint(focusPoint);
        String imgUrl = partyEvent.getHighResImageUrl();
        // Devices below API 21 (Lollipop) get the mid-resolution image URL instead of the
        // high-resolution one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          imgUrl = partyEvent.getMidResImageUrl();
        }

        Uri uri = Uri.parse(imgUrl);
        banner.setImageURI(uri);
      }
      if (eventOrganizerTitle != null)
        eventOrganizerTitle.setText(partyEvent.getOrganizer().getName() + " - " + partyEvent.getEventName());

      if (eventDescription != null)
        eventDescription.setText(partyEvent.getDescription());

      displayBuyOption(partyEvent.getTicketType());

      Calendar cStart = partyEvent.getStartDate();
      Calendar cFinish = partyEvent.getFinishDate();

      if (eventDate != null) {
        String strDateByCal = (cStart != null ? Util.getStrDateByCal(cStart, getString(R.string.events_display_date_pattern)) : "");
        // Only the first character is upper-cased. For example, "friday 3 june" becomes "Friday 3
        // june". An empty string stays empty, which avoids substring failing on it.
        String dateStr = strDateByCal.isEmpty() ? "" : strDateByCal.substring(0,1).toUpperCase() + strDateByCal.substring(1,strDateByCal.length());
        eventDate.setText(dateStr);
      }

      if (eventTime != null) {

        String dateDayStartStr =  (cStart != null ? Util.getStrDateByCal(cStart, getString(R.string.events_display_simple_date_pattern)) : "");
        String dateDayFinishStr = (cFinish != null ? Util.getStrDateByCal(cFinish, getString(R.string.events_display_simple_date_pattern)) : "");

        String hourStart = (cStart != null ? Util.getStrDateByCal(cStart, getString(R.string.events_display_date_time_pattern)) : "");
        String hourFinish = (cFinish != null ? Util.getStrDateByCal(cFinish, getString(R.string.events_display_date_time_pattern)) : "");

        String finishDayStr ="";

        //If the starting day is different of finish day
        if (!dateDayStartStr.equals(dateDayFinishStr) && !dateDayFinishStr.equals("")) {
          finishDayStr = " (" + dateDayFinishStr + ")";
        }

        String finalPhrase = hourStart + " - " + hourFinish + finishDayStr;
        eventTime.setText(finalPhrase);
      }

      if (eventArtist != null) {
        eventArtist.setText(partyEvent.getArtists());
      }
      if (eventPrice != null) {
        // When getPrice is null the field is blank. Otherwise it shows the value from
        // getPriceInEuros.
        eventPrice.setText(partyEvent.getPrice() == null ? "" : partyEvent.getPriceInEuros().toString());
      }

      if (eventLocation != null)
        eventLocation.setText(partyEvent.getDefaultDisplayLocation());

      if (moreInfo != null) {
        setMoreInfoUrl(partyEvent.getInfoLink());

        // The literal string "null" counts as missing, just like a null or empty link.
        if (getMoreInfoUrl() == null || getMoreInfoUrl().equals("null") || getMoreInfoUrl().equals("")) {
          moreInfo.setVisibility(View.GONE);
        } else {
          moreInfo.setVisibility(View.VISIBLE);
          // The click listener is attached only while the link is visible. onClick then dispatches
          // on the view id.
          moreInfo.setOnClickListener(this);
        }
      }


      // A null distance shows the placeholder string. For example, a distance of 12 shows "12km".
      String defaultDistanceDisplay = getString(R.string.default_distance_field_when_empty);
      if (eventDistance != null) {
        Integer distance = partyEvent.getDistanceToEvent();
        String distanceText = (distance == null ?
            defaultDistanceDisplay
            : Integer.toString(distance) + "km");
        eventDistance.setText(distanceText);
      }

      // Covers the case where the map arrived before the event. After this, the title is set, and
      // the button text is changed again for COST (buy) and RESERVATION (book). FULL keeps the
      // sold-out text set by displayBuyOption.
      refreshSiteLocationMap();
      ((AppCompatActivity) getActivity()).setTitle(partyEvent.getOrganizer().getName());

      //Set the value of the button
      if (partyEvent.getTicketType() == PartyEvent.TICKET_TYPE_COST)
        buyTicketsButton.setText(getResources().getString(R.string.party_event_buy_tickets));
      else if (partyEvent.getTicketType() == PartyEvent.TICKET_TYPE_RESERVATION)
        buyTicketsButton.setText(getResources().getString(R.string.party_event_book_tickets));

    }
  }

  private void setMoreInfoUrl(String moreInfoUrl) {
    this.moreInfoUrl = moreInfoUrl;
  }

  private String getMoreInfoUrl() {
    return moreInfoUrl;
  }

  @Override
  public void onMapLongClick(LatLng point) {

  }

  @Override
  public void onDestroy() {
    // The location manager is released before the fragment finishes being destroyed.
    locationManager.destroy();
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    View rootView = inflater.inflate(R.layout.fragment_party_event_display_info, container, false);

    //Get all the view references
    partyBanner = (ImageView)rootView.findViewById(R.id.party_banner);
    eventOrganizerTitle = (TextView)rootView.findViewById(R.id.event_organizer_title);
    eventDescription = (TextView)rootView.findViewById(R.id.event_description);
    eventDate = (TextView)rootView.findViewById(R.id.event_date);
    eventTime = (TextView)rootView.findViewById(R.id.event_time);
    eventArtist = (TextView)rootView.findViewById(R.id.event_artist);
    eventLocation = (TextView)rootView.findViewById(R.id.event_location);
    moreInfo = (TextView)rootView.findViewById(R.id.event_more_info);
    eventDistance = (TextView)rootView.findViewById(R.id.event_distance);
    eventPrice = (TextView)rootView.findViewById(R.id.event_price);

    buyTicketsButton = (Button)rootView.findViewById(R.id.buy_tickets_button);
    buyTicketsRow = rootView.findViewById(R.id.event_buy_tickets_row);

    //Load the Map
    map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

    // The map fragment is declared in the inflated layout, and onMapReady is called asynchronously
    // once the map can be used.
    map.getMapAsync(this);

    //Fill the fields with Party Event Data.
    if (partyEvent != null)
      loadPartyEvent(partyEvent);

    // The payments screen receives whatever getPartyEvent returns at the moment of the tap.
    this.buyTicketsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        //Create the Intent
        Intent intent = EventPaymentsActivity.GetIntent(getContext(), getPartyEvent());

        startActivity(intent);
      }
    });

    return rootView;
  }

  // TODO: Rename method, update argument and hook method into UI event
  public void onButtonPressed(Uri uri) {
    // Forwards the uri to the host activity, but only while the fragment is attached.
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host is required to implement the listener. Otherwise onAttach fails immediately with a
    // RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that onButtonPressed cannot call into a detached activity.
    mListener = null;
  }


  @Override
  public void onMapReady(GoogleMap googleMap) {
    gMap = googleMap;
    // A view recreated from the back stack brings a new map, which has no marker yet.
    mapLoaded = false;
    PartyEvent pE = getPartyEvent();

    // Without an event or a location there is nothing to mark yet. loadPartyEventIntoView calls
    // refreshSiteLocationMap again later.
    if (pE != null && pE.getEventLocation() != null) {
      refreshSiteLocationMap();
    }
  }

  private void refreshSiteLocationMap() {
    PartyEvent pE = getPartyEvent();
    // This is called from both onMapReady and loadPartyEventIntoView, and whichever of the two
    // runs last finds both the map and the event set. The mapLoaded flag stops the second call
    // from adding a duplicate marker. An event without a location gets no marker.
    if (pE != null && pE.getEventLocation() != null && gMap != null && !mapLoaded) {
      // The flag is set before any map call, so a second caller finds it already true and skips.
      mapLoaded = true;
      LatLng currentPosition = new LatLng(pE.getEventLocation().latitude, pE.getEventLocation().longitude);
      MarkerOptions mark = new MarkerOptions()
          .position(currentPosition);
      gMap.addMarker(mark);
      gMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
      // The camera jumps to the marker first, then animates to zoom level 13 on the same point.
      gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13));
      gMap.getUiSettings().setMapToolbarEnabled(true);
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Returning false keeps the map's default marker behaviour: the camera centres on the marker
    // and its info window opens.
    return false;
  }

  @Override
  public void onMapClick(LatLng latLng) {

  }

  @Override
  public void positionHasChanged() {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.event_more_info:
        String url = getMoreInfoUrl();
        if (url != null) {
          // The stored link passes through the Util helper first. An ACTION_VIEW intent then lets
          // the system choose an app to open it.
          url = Util.convertUrlToHttpIfRequired(url);
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          startActivity(i);
        }
        break;
    }
  }

  private void displayBuyOption(int peTicketsType) {
    // The text and the enabled state are reset on every call, so an earlier FULL state does not
    // carry over to an event with another ticket type.
    String buyBtnText = getString(R.string.party_event_buy_tickets);
    buyTicketsButton.setEnabled(true);

    // NO and unknown types hide the purchase row. COST and RESERVATION show it enabled. FULL shows
    // it disabled with the sold-out text.
    switch (peTicketsType) {
      case PartyEvent.TICKET_TYPE_NO:
        displayBuyTickets(false);
        break;
      case PartyEvent.TICKET_TYPE_COST:
        displayBuyTickets(true);
        break;
      case PartyEvent.TICKET_TYPE_RESERVATION:
        displayBuyTickets(true);
        break;
      case PartyEvent.TICKET_TYPE_FULL:
        displayBuyTickets(true);
        buyBtnText = getString(R.string.party_event_sold_out);
        buyTicketsButton.setEnabled(false);
        break;

      default:
        displayBuyTickets(false);
    }

    buyTicketsButton.setText(buyBtnText);
  }

  @Override
  public void onProgressUpdate(Integer[] percentageProgress) {

  }

  @Override
  public void onEntityLoaded(Entity entity) {
    // Only EVENT results are handled. An error result is ignored, so the views stay empty.
    switch(entity.getEntityType()) {
      case EVENT:
        //Receiving the party event
        if (!entity.isEntityError()) {
          // An EVENT entity is read as the PartyEventRequest that was started in
          // loadPartyEvent(int).
          PartyEvent pEvent = ((PartyEventRequest)entity).getPartyEvent();
          // Without a view (not made yet, or the user left) the event waits for onCreateView.
          if (getView() != null) {
            loadPartyEvent(pEvent);
          } else {
            setPartyEvent(pEvent);
          }
        }
        break;
    }
  }
}
