-- Sample database: one water-supply net "water" (code JS), a road layer, a place-name layer
-- and an attribute table. Load after schema.sql. Coordinates in metres (EPSG:3857).
--
--   N13(0,200) --L12-- N14 user(50,200)            (no valve: cannot be isolated)
--
--                 N8 user(100,50)     N9 user(200,50)          N12 user(300,50)
--                   |L7                 |L8                      |L11
--   N1 source --L1-- N2 valve --L2-- N3 --L3-- N4 valve --L4-- N5 --L5-- N6 valve --L6-- N7
--   (0,0)            (50,0)          (100,0)   (150,0)         (200,0)  (250,0)         (300,0)
--                                                               |L9
--                                                              N10 valve(200,-50)
--                                                               |L10
--                                                              N11 user(200,-100)
-- Road 人民路 runs along y=10.

insert into m_dbmeta (code, layername, describe, type, remark, db_mode, glnet) values
	('JS', 'water', '给水管网', 4, '给水', 1, ''),
	('ROADLINE', 'roadline', '道路', 0, '道路中线', 1, ''),
	('LOCLIB', 'loclib', '地名', 1, '地名库', 1, ''),
	('NULL', 'customer', '用户档案', 7, '属性表', 1, '');

create table water_M_MT (
	dno int primary key, dname varchar(50), dalias varchar(50), geo_type int, shape_type int,
	cnn_num int, flag int, clsid int, clsname varchar(50), bs_prop int, ext_prop int
);
insert into water_M_MT values
	(1, '阀门', '阀门', 1, 1, 2, 0, 1, 'valve', 1, 0),
	(2, '用户', '用户', 1, 1, 1, 0, 2, 'user', 2, 0),
	(3, '水源', '水源', 1, 1, 1, 0, 3, 'source', 4, 0),
	(4, '节点', '节点', 1, 1, 3, 0, 4, 'junction', 0, 0),
	(5, '管线', '管线', 0, 3, 2, 0, 5, 'pipe', 0, 0);

create table water_M_MT_FLD (
	dno int, dname varchar(50), name varchar(50), alias varchar(50), defval varchar(50), disptype int,
	editable int, findex int, prop varchar(50), visible int, fldval varchar(255)
);
insert into water_M_MT_FLD values
	(1, '阀门', 'bh', '编号', '', 1, 1, 1, '编号', 1, ''),
	(1, '阀门', 'gc', '高程', '', 1, 1, 2, '高程', 1, ''),
	(1, '阀门', 'ms', '埋深', '', 1, 1, 3, '埋深', 1, ''),
	(2, '用户', 'bh', '编号', '', 1, 1, 1, '编号', 1, ''),
	(2, '用户', 'gc', '高程', '', 1, 1, 2, '高程', 1, ''),
	(2, '用户', 'ms', '埋深', '', 1, 1, 3, '埋深', 1, ''),
	(3, '水源', 'bh', '编号', '', 1, 1, 1, '编号', 1, ''),
	(3, '水源', 'gc', '高程', '', 1, 1, 2, '高程', 1, ''),
	(3, '水源', 'ms', '埋深', '', 1, 1, 3, '埋深', 1, ''),
	(4, '节点', 'bh', '编号', '', 1, 1, 1, '编号', 1, ''),
	(4, '节点', 'gc', '高程', '', 1, 1, 2, '高程', 1, ''),
	(4, '节点', 'ms', '埋深', '', 1, 1, 3, '埋深', 1, ''),
	(5, '管线', 'bh', '编号', '', 1, 1, 1, '编号', 1, ''),
	(5, '管线', 'gj', '管径', '100', 1, 1, 2, '管径', 1, '100,150,200,300'),
	(5, '管线', 'cz', '材质', '', 1, 1, 3, '材质', 1, '');

create table water_nod (
	gid serial primary key, dno int, bh varchar(20), gc numeric(10,3), ms numeric(10,3),
	angle numeric(10,3), guid varchar(50), geom geometry(Point, 3857)
);
insert into water_nod (dno, bh, gc, ms, geom) values
	(3, 'S1', 10, 1.0, 'SRID=3857;POINT(0 0)'),
	(1, 'V1', 10, 1.2, 'SRID=3857;POINT(50 0)'),
	(4, 'J1', 11, 1.4, 'SRID=3857;POINT(100 0)'),
	(1, 'V2', 12, 1.6, 'SRID=3857;POINT(150 0)'),
	(4, 'J2', 13, 1.8, 'SRID=3857;POINT(200 0)'),
	(1, 'V3', 14, 2.0, 'SRID=3857;POINT(250 0)'),
	(4, 'J3', 15, 2.2, 'SRID=3857;POINT(300 0)'),
	(2, 'U1', 11, 1.0, 'SRID=3857;POINT(100 50)'),
	(2, 'U2', 13, 1.0, 'SRID=3857;POINT(200 50)'),
	(1, 'V4', 13, 1.5, 'SRID=3857;POINT(200 -50)'),
	(2, 'U3', 13, 1.0, 'SRID=3857;POINT(200 -100)'),
	(2, 'U4', 15, 1.0, 'SRID=3857;POINT(300 50)'),
	(4, 'J4', 20, 1.0, 'SRID=3857;POINT(0 200)'),
	(2, 'U5', 20, 1.0, 'SRID=3857;POINT(50 200)');

create table water_lin (
	gid serial primary key, dno int, stnod int, ednod int, bh varchar(20), gj varchar(20), cz varchar(20),
	gchang numeric(12,3), guid varchar(50), geom geometry(LineString, 3857)
);
insert into water_lin (dno, stnod, ednod, bh, gj, cz, gchang, geom) values
	(5, 1, 2, 'L1', '300', 'PE', 50, 'SRID=3857;LINESTRING(0 0,50 0)'),
	(5, 2, 3, 'L2', '300', 'PE', 50, 'SRID=3857;LINESTRING(50 0,100 0)'),
	(5, 3, 4, 'L3', '200', 'PE', 50, 'SRID=3857;LINESTRING(100 0,150 0)'),
	(5, 4, 5, 'L4', '200', 'PE', 50, 'SRID=3857;LINESTRING(150 0,200 0)'),
	(5, 5, 6, 'L5', '200', 'PE', 50, 'SRID=3857;LINESTRING(200 0,250 0)'),
	(5, 6, 7, 'L6', '150', 'PE', 50, 'SRID=3857;LINESTRING(250 0,300 0)'),
	(5, 3, 8, 'L7', '100', 'PE', 50, 'SRID=3857;LINESTRING(100 0,100 50)'),
	(5, 5, 9, 'L8', '100', 'PE', 50, 'SRID=3857;LINESTRING(200 0,200 50)'),
	(5, 5, 10, 'L9', '150', 'PE', 50, 'SRID=3857;LINESTRING(200 0,200 -50)'),
	(5, 10, 11, 'L10', '100', 'PE', 50, 'SRID=3857;LINESTRING(200 -50,200 -100)'),
	(5, 7, 12, 'L11', '100', 'PE', 50, 'SRID=3857;LINESTRING(300 0,300 50)'),
	(5, 13, 14, 'L12', '100', 'PE', 50, 'SRID=3857;LINESTRING(0 200,50 200)');

create table roadline (gid serial primary key, road_name varchar(100), geom geometry(LineString, 3857));
insert into roadline (road_name, geom) values ('人民路', 'SRID=3857;LINESTRING(0 10,400 10)');

create table loclib (gid serial primary key, loc_name varchar(100), geom geometry(Point, 3857));
insert into loclib (loc_name, geom) values
	('人民广场', 'SRID=3857;POINT(120 30)'),
	('水厂', 'SRID=3857;POINT(0 -20)');

create table customer (gid serial primary key, name varchar(50), address varchar(100), usage numeric(10,2));
insert into customer (name, address, usage) values
	('张三', '人民路1号', 12.5),
	('李四', '人民路2号', 20),
	('王五', '解放路3号', 7.5);
