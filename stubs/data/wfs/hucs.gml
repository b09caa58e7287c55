<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in WFS data: the GML 2 features of layer hucs that standin.WfsService serves. -->
<wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml" xmlns:esri="http://www.esri.com">
  <gml:featureMember>
    <esri:hucs fid="hucs.1">
      <esri:HUC8>18020163</esri:HUC8>
      <esri:NAME>Lower Sacramento</esri:NAME>
      <esri:STATES>CA</esri:STATES>
      <esri:AREASQKM>3716.2</esri:AREASQKM>
      <esri:Shape><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.8,38.2 -121.8,38.8 -121.4,38.8 -121.4,38.2 -121.8,38.2</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></esri:Shape>
    </esri:hucs>
  </gml:featureMember>
  <gml:featureMember>
    <esri:hucs fid="hucs.2">
      <esri:HUC8>18020111</esri:HUC8>
      <esri:NAME>Lower American</esri:NAME>
      <esri:STATES>CA</esri:STATES>
      <esri:AREASQKM>2440.9</esri:AREASQKM>
      <esri:Shape><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.4,38.5 -121.4,38.9 -120.9,38.9 -120.9,38.5 -121.4,38.5</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></esri:Shape>
    </esri:hucs>
  </gml:featureMember>
  <gml:featureMember>
    <esri:hucs fid="hucs.3">
      <esri:HUC8>18040013</esri:HUC8>
      <esri:NAME>Upper Cosumnes</esri:NAME>
      <esri:STATES>CA</esri:STATES>
      <esri:AREASQKM>1489.6</esri:AREASQKM>
      <esri:Shape><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.0,38.3 -121.0,38.6 -120.5,38.6 -120.5,38.3 -121.0,38.3</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></esri:Shape>
    </esri:hucs>
  </gml:featureMember>
</wfs:FeatureCollection>
