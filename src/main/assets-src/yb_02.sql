-- Source of assets/yb_02.db (build/android-resources.sh runs it through python3's sqlite3).
-- LauncherActivity copies the database to databases/yb_02.db.

-- MyPositionActivity reads columns by position: 1 name, 2 id, 4 type (index into
-- R.array.doctor_title_type_array: 0 physician, 1 nurse, 2 pharmacist). Ids follow the stand-in
-- server's titles.
CREATE TABLE doctor_title(_id INTEGER PRIMARY KEY, title_name TEXT, title_id TEXT, order_id INTEGER, type INTEGER);
INSERT INTO doctor_title VALUES (1, '主任医师', 't1', 1, 0);
INSERT INTO doctor_title VALUES (2, '副主任医师', 't2', 2, 0);
INSERT INTO doctor_title VALUES (3, '主治医师', 't3', 3, 0);
INSERT INTO doctor_title VALUES (4, '住院医师', 't4', 4, 0);
INSERT INTO doctor_title VALUES (5, '主任护师', 't5', 5, 1);
INSERT INTO doctor_title VALUES (6, '副主任护师', 't6', 6, 1);
INSERT INTO doctor_title VALUES (7, '主管护师', 't7', 7, 1);
INSERT INTO doctor_title VALUES (8, '护师', 't8', 8, 1);
INSERT INTO doctor_title VALUES (9, '主任药师', 't9', 9, 2);
INSERT INTO doctor_title VALUES (10, '副主任药师', 't10', 10, 2);
INSERT INTO doctor_title VALUES (11, '主管药师', 't11', 11, 2);

-- CountryListActivity reads "select * from t_country_code" without ORDER BY: rows are stored in
-- cn_sort (pinyin initial) order.
CREATE TABLE t_country_code(_id INTEGER PRIMARY KEY, cn_name TEXT, country_code TEXT, cn_sort TEXT);
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('阿联酋', '+971', 'A');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('澳大利亚', '+61', 'A');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('德国', '+49', 'D');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('俄罗斯', '+7', 'E');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('法国', '+33', 'F');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('韩国', '+82', 'H');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('加拿大', '+1', 'J');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('马来西亚', '+60', 'M');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('美国', '+1', 'M');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('日本', '+81', 'R');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('新加坡', '+65', 'X');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('英国', '+44', 'Y');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('中国', '+86', 'Z');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('中国澳门', '+853', 'Z');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('中国台湾', '+886', 'Z');
INSERT INTO t_country_code(cn_name, country_code, cn_sort) VALUES ('中国香港', '+852', 'Z');

-- app.util.AreaDataUtil: provinces have parent_id '0', cities the id of their province. Ids follow
-- the stand-in server's areas (its hospitals are keyed by these city ids).
CREATE TABLE area(area_id TEXT, area_name TEXT, parent_id TEXT);
INSERT INTO area VALUES ('p1', '北京市', '0');
INSERT INTO area VALUES ('p2', '上海市', '0');
INSERT INTO area VALUES ('p3', '广东省', '0');
INSERT INTO area VALUES ('p4', '浙江省', '0');
INSERT INTO area VALUES ('c1', '东城区', 'p1');
INSERT INTO area VALUES ('c2', '西城区', 'p1');
INSERT INTO area VALUES ('c3', '朝阳区', 'p1');
INSERT INTO area VALUES ('c4', '海淀区', 'p1');
INSERT INTO area VALUES ('c5', '黄浦区', 'p2');
INSERT INTO area VALUES ('c6', '徐汇区', 'p2');
INSERT INTO area VALUES ('c7', '浦东新区', 'p2');
INSERT INTO area VALUES ('c8', '广州市', 'p3');
INSERT INTO area VALUES ('c9', '深圳市', 'p3');
INSERT INTO area VALUES ('c10', '珠海市', 'p3');
INSERT INTO area VALUES ('c11', '杭州市', 'p4');
INSERT INTO area VALUES ('c12', '宁波市', 'p4');
