/*
 * Lets the user choose an alert point by panning an osmdroid map under a fixed translucent circle,
 * and a radius from a spinner, then returns both to the calling activity as its result. onCreate
 * sets the radius label, wires the buttons and spinner, centers the map on the first school, adds
 * the circle, then reads the existing point, radius, route, student and stops from the intent.
 * radiusSelected, in meters, is the state shared by the spinner listener, changeRadius and the
 * save button. Save returns the map center; delete returns zero coordinates.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.ui.sbt.model.Stop
import com.obvaria.sbt_integration.utils.userLogged
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

// Unit used for the radius options ("mile" or "km")
private const val MeasureUnit = "mile"

class SetAlertPointActivity : AppCompatActivity() {
    private var latitude = 0.0
    private var longitude = 0.0
    private val radiusOptions = arrayOf(
        "0.05 miles",
        "0.1 miles",
        "0.15 miles",
        "0.2 miles",
        "0.25 miles",
        "0.5 miles",
        "1 mile"
    )
    /**
     * Meters for each entry of radiusOptions at the same index, e.g. index 1, "0.1 miles", maps to
     * 160 m; both arrays must stay the same length and order.
     */
    private val radiusValues = arrayOf(80, 160, 241, 321, 402, 804, 1609) // in meters

    private val radiusOptionsKm = arrayOf("100 m", "200 m", "500 m", "800 m", "1 Km", "1.5 Km", "2 Km")
    /**
     * Meters for each entry of radiusOptionsKm at the same index.
     */
    private val radiusValuesKm = arrayOf(100,200,500, 800, 1000, 1500, 2000) // in meters

    /**
     * Current radius in meters; it starts at the first mile value and is overwritten by the intent
     * extra and by each spinner selection.
     */
    var radiusSelected = 80
    /**
     * Read from the intent and handed back unchanged in both results.
     */
    var idRoute = 0
    var idStudent = -1

    private var stops = ArrayList<Stop>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_alert_point)

        // The label and starting radius follow the unit constant, always showing the first option
        // of the matching list.
        if(MeasureUnit == "mile"){
            radiusSelected = 80
            findViewById<TextView>(R.id.lblRadius).text = String.format(
                getString(R.string.radiusvalue),
                radiusOptions[0]
            )
        }else if(MeasureUnit == "km"){
            radiusSelected = 100
            findViewById<TextView>(R.id.lblRadius).text = String.format(
                getString(R.string.radiusvalue),
                radiusOptionsKm[0]
            )
        }

        clicks()
        setupSpinner()
        // osmdroid initialization
        Configuration.getInstance().userAgentValue = "com.obvaria.sbt_integration.exampleschool"
        findViewById<MapView>(R.id.mapView).setClickable(true)
        findViewById<MapView>(R.id.mapView).setMultiTouchControls(true)
        findViewById<MapView>(R.id.mapView).setBuiltInZoomControls(false)
        findViewById<MapView>(R.id.mapView).controller.setZoom(15)
        // The !! operators throw if userLogged, its schools or the first school's coordinates are
        // null.
        findViewById<MapView>(R.id.mapView).controller.animateTo(
            GeoPoint(
                userLogged?.schools?.get(0)?.latitude!!,
                userLogged?.schools?.get(0)?.longitude!!
            )
        )

        //the school
        val circle = Polygon.pointsAsCircle(GeoPoint( userLogged?.schools?.get(0)?.latitude!!,
            userLogged?.schools?.get(0)?.longitude!!), radiusSelected.toDouble())
        // The circle is first drawn around the school at radiusSelected as it stands before the
        // intent extras are read. changeRadius later reshapes every Polygon overlay, so this one
        // is found by its type, not by its id.
        val polyOverlay = Polygon()
        polyOverlay.id = "radius"
        polyOverlay.points = circle
        polyOverlay.fillColor = resources.getColor(R.color.BlueAlphalight)
        polyOverlay.strokeWidth = 0f
        polyOverlay.strokeColor =
            resources.getColor(android.R.color.transparent)
        findViewById<MapView>(R.id.mapView).overlays.add(polyOverlay)

        // Only scrolling recenters the circle. Its size is given in meters, so zooming needs no
        // change.
        findViewById<MapView>(R.id.mapView).addMapListener(object : MapListener{
            override fun onScroll(event: ScrollEvent?): Boolean {
                changeRadius()
                return true
            }

            override fun onZoom(event: ZoomEvent?): Boolean {
                return true
            }
        })

        // A default of 0.0 means there is no existing point; the check below relies on it.
        latitude = intent.getDoubleExtra("latitude", 0.0)
        longitude = intent.getDoubleExtra("longitude", 0.0)
        // Falls back to the unit's default radius when the caller sends none.
        radiusSelected = intent.getIntExtra("radius", radiusSelected)
        idRoute = intent.getIntExtra("idRoute", 0)
        idStudent = intent.getIntExtra("idStudent", -1)
        // The cast throws if the "stops" extra is absent, because null cannot be cast to a
        // non-null list.
        stops = intent.getSerializableExtra("stops") as ArrayList<Stop>

        drawStops()

        // Both coordinates must be nonzero, so a stored point with exactly zero latitude or
        // longitude is treated as no point.
        if(latitude != 0.0 && longitude != 0.0) {
            findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
            moveToAlertPoint()
        }
    }

    private fun drawStops(){
        for(stop in stops){
            // One marker per stop, with its position fields set in place.
            var stopMarker = Marker(findViewById<MapView>(R.id.mapView))
            stopMarker.position.latitude = stop.latitude
            stopMarker.position.longitude = stop.longitude
            stopMarker.title = stop.name
            stopMarker.icon = resources.getDrawable(R.drawable.ic_stop_1)
            findViewById<MapView>(R.id.mapView).overlays.add(stopMarker)
        }
    }

    private fun moveToAlertPoint(){
        // 1609 and 2000 are the last values in each array, so they go straight to the last index.
        // Any other value is searched for, e.g. 402 in mile mode selects position 4, "0.25 miles".
        // A value found in neither array leaves the spinner selection unchanged.
        if(radiusSelected != 1609 && radiusSelected != 2000 ){
            if(MeasureUnit == "mile") {
                var position = 0
                for (radius in radiusValues) {
                    if (radius == radiusSelected) {
                        findViewById<Spinner>(R.id.spnRadius).setSelection(position)
                    }
                    position++
                }
            }else if(MeasureUnit == "km"){
                var position = 0
                for (radius in radiusValuesKm) {
                    if (radius == radiusSelected) {
                        findViewById<Spinner>(R.id.spnRadius).setSelection(position)
                    }
                    position++
                }
            }
        }else{
            if(MeasureUnit == "mile") {
                findViewById<Spinner>(R.id.spnRadius).setSelection(radiusOptions.lastIndex)
            }else if(MeasureUnit == "km"){
                findViewById<Spinner>(R.id.spnRadius).setSelection(radiusOptionsKm.lastIndex)
            }
        }

        // Centers the map on the stored point, so saving without panning returns that same point.
        findViewById<MapView>(R.id.mapView).controller.animateTo(
            GeoPoint(
                latitude,
                longitude
            )
        )
    }

    /**
     * Rebuilds each Polygon overlay as a circle of radiusSelected meters around the current map
     * center, then invalidates the map so it redraws.
     */
    private fun changeRadius() {
        // Recenter the radius circle on the map center
        for (overlay in findViewById<MapView>(R.id.mapView).overlays) {

            if (overlay is Polygon) {
                overlay.points = Polygon.pointsAsCircle(GeoPoint(findViewById<MapView>(R.id.mapView).mapCenter.latitude, findViewById<MapView>(R.id.mapView).mapCenter.longitude), radiusSelected.toDouble())
            }
        }
        findViewById<MapView>(R.id.mapView).invalidate()
    }

    private fun setupSpinner() {
        // Whichever options array the adapter uses must match the values array read in the
        // listener below, because both are indexed by the same pos.
        var adapter =  ArrayAdapter(this, R.layout.item_student_bus, R.id.lblTextSpinner, radiusOptions)

        if(MeasureUnit == "km"){
            adapter =  ArrayAdapter(this, R.layout.item_student_bus, R.id.lblTextSpinner, radiusOptionsKm)
        }

        adapter.setDropDownViewResource(R.layout.item_student_bus)

        // The listener is set before the adapter is assigned at the end of this method.
        findViewById<Spinner>(R.id.spnRadius).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Handle item selection
                if(MeasureUnit == "mile") {
                    // pos indexes the values array that matches the displayed list, 0 to 6 here.
                    radiusSelected = radiusValues[pos]
                    findViewById<TextView>(R.id.lblRadius).text = String.format(
                        getString(R.string.radiusvalue),
                        radiusOptions[pos]
                    )
                }else if(MeasureUnit == "km"){
                    radiusSelected = radiusValuesKm[pos]
                    findViewById<TextView>(R.id.lblRadius).text = String.format(
                        getString(R.string.radiusvalue),
                        radiusOptionsKm[pos]
                    )
                }

                // Hides the label inside the closed spinner view, when the spinner reports one. The
                // chosen value is shown in lblRadius instead.
                view?.findViewById<TextView>(R.id.lblTextSpinner)?.visibility = View.INVISIBLE
                // Redraws the circle with the new radius at the current center.
                changeRadius()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        findViewById<Spinner>(R.id.spnRadius).adapter = adapter
    }

    private fun clicks() {
        // Closes without setting a result.
        findViewById<FloatingActionButton>(R.id.imgClose).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Return the map center as the alert point with the selected radius
            val mapCenter = findViewById<MapView>(R.id.mapView).mapCenter
            val data = Intent()
            data.putExtra("latitude", mapCenter.latitude)
            data.putExtra("longitude", mapCenter.longitude)
            // The radius is sent in meters, whatever unit the list showed.
            data.putExtra("radius", radiusSelected)
            data.putExtra("idRoute", idRoute)
            data.putExtra("idStudent", idStudent)
            setResult(RESULT_OK, data)
            finish()
        }
        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            // Return an empty alert point so the existing one is removed
            val data = Intent()
            // Zero coordinates are the same "no point" signal that onCreate checks for; no radius
            // extra is sent.
            data.putExtra("latitude", 0.0)
            data.putExtra("longitude", 0.0)
            data.putExtra("idRoute", idRoute)
            data.putExtra("idStudent", idStudent)
            setResult(RESULT_OK, data)
            finish()
        }
    }


}
