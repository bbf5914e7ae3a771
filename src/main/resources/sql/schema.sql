-- Tables the library reads but never creates (PostgreSQL + PostGIS).
-- 图层/网元数据
create table if not exists m_dbmeta (
	id serial, -- 插入顺序, 图层号按此排列
	code varchar(50),
	layername varchar(100) primary key,
	describe varchar(255),
	type int,
	remark varchar(255),
	db_mode int default 1,
	glnet varchar(100) default ''
);

-- 附件(dbtype 1: 存于data; 2: 只存文件名)
create table if not exists Feature_Attach (
	gid serial primary key,
	name varchar(255),
	content_type varchar(100),
	datasize int,
	type varchar(50),
	remark varchar(255),
	adddate varchar(50),
	dbtype int,
	filename varchar(255),
	data bytea
);

-- 要素(guid)与附件的关系
create table if not exists Feature_AttachREL (
	guid varchar(50),
	attachmentid int
);
