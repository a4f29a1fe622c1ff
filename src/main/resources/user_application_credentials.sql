CREATE TABLE devdetailmgr.user_application_credentials (
	application_prefix VARCHAR2(30),
	oam_user_id VARCHAR2(100),
	user_organization_code VARCHAR2(30),
	oam_user_id_valid_ind NUMBER(1),
	first_name VARCHAR2(100),
	last_name VARCHAR2(100),
	scratch_pad_area VARCHAR2(4000),
	create_timestamp DATE,
	last_update_timestamp DATE
);
