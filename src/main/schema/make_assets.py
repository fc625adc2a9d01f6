#!/usr/bin/env python3
"""Makes src/main/assets/NAME.db from each src/main/schema/NAME.sql (empty tables)."""
import glob, os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
assets = os.path.join(here, '..', 'assets')
os.makedirs(assets, exist_ok=True)
for sql in sorted(glob.glob(os.path.join(here, '*.sql'))):
    db = os.path.join(assets, os.path.basename(sql)[:-4] + '.db')
    if os.path.exists(db):
        os.remove(db)
    con = sqlite3.connect(db)
    con.executescript(open(sql, encoding='utf-8').read())
    con.commit()
    con.close()
    print(db)
