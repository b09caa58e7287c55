<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in WFS data: the GML 2 features of layer MapunitPolyExtended that standin.WfsService serves. -->
<wfs:FeatureCollection xmlns:wfs="http://www.opengis.net/wfs" xmlns:gml="http://www.opengis.net/gml" xmlns:ms="http://mapserver.gis.umn.edu/mapserver">
  <gml:featureMember>
    <ms:MapunitPolyExtended fid="MapunitPolyExtended.1">
      <ms:MUKEY>459001</ms:MUKEY>
      <ms:MUSYM>CaA</ms:MUSYM>
      <ms:MUNAME>Capay clay, 0 to 2 percent slopes</ms:MUNAME>
      <ms:AREASYMBOL>CA067</ms:AREASYMBOL>
      <ms:MUAREAACRES>2471.5</ms:MUAREAACRES>
      <ms:the_geom><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.6,38.4 -121.6,38.5 -121.5,38.5 -121.5,38.4 -121.6,38.4</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></ms:the_geom>
    </ms:MapunitPolyExtended>
  </gml:featureMember>
  <gml:featureMember>
    <ms:MapunitPolyExtended fid="MapunitPolyExtended.2">
      <ms:MUKEY>459002</ms:MUKEY>
      <ms:MUSYM>SaB</ms:MUSYM>
      <ms:MUNAME>San Joaquin loam, 0 to 3 percent slopes</ms:MUNAME>
      <ms:AREASYMBOL>CA067</ms:AREASYMBOL>
      <ms:MUAREAACRES>1804.25</ms:MUAREAACRES>
      <ms:the_geom><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.5,38.4 -121.5,38.5 -121.4,38.5 -121.4,38.4 -121.5,38.4</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></ms:the_geom>
    </ms:MapunitPolyExtended>
  </gml:featureMember>
  <gml:featureMember>
    <ms:MapunitPolyExtended fid="MapunitPolyExtended.3">
      <ms:MUKEY>459003</ms:MUKEY>
      <ms:MUSYM>YoC</ms:MUSYM>
      <ms:MUNAME>Yolo silt loam, 2 to 5 percent slopes</ms:MUNAME>
      <ms:AREASYMBOL>CA067</ms:AREASYMBOL>
      <ms:MUAREAACRES>933</ms:MUAREAACRES>
      <ms:the_geom><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.4,38.4 -121.4,38.5 -121.3,38.5 -121.3,38.4 -121.4,38.4</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></ms:the_geom>
    </ms:MapunitPolyExtended>
  </gml:featureMember>
  <gml:featureMember>
    <ms:MapunitPolyExtended fid="MapunitPolyExtended.4">
      <ms:MUKEY>459004</ms:MUKEY>
      <ms:MUSYM>RoD</ms:MUSYM>
      <ms:MUNAME>Rocklin sandy loam, 5 to 9 percent slopes</ms:MUNAME>
      <ms:AREASYMBOL>CA061</ms:AREASYMBOL>
      <ms:MUAREAACRES>612.75</ms:MUAREAACRES>
      <ms:the_geom><gml:Polygon srsName="EPSG:4326"><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>-121.0,38.0 -121.0,38.1 -120.9,38.1 -120.9,38.0 -121.0,38.0</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></ms:the_geom>
    </ms:MapunitPolyExtended>
  </gml:featureMember>
</wfs:FeatureCollection>
