#!/usr/bin/env python3
"""Stand-in for the NICT Japanese WordNet SQLite file that jawjaw (and through it ws4j's
NictWordNet) reads, which no package registry serves. It builds the same tables from Princeton
WordNet 3.0 as Debian's wordnet-base installs it, English rows only:

  word(wordid, lang, lemma, pron, pos)
  sense(synset, wordid, lang, rank, lexid, freq, src)
  synset(synset, pos, name, src)
  synset_def(synset, lang, def, sid)
  synlink(synset1, synset2, link, src)

Synset ids are the 8-digit offset, '-' and the part of speech (n, v, a, r; satellites are a).
Each word's senses are inserted in WordNet's sense order, the order of its index line.

Usage: build_db.py WORDNET_DIR OUTPUT_DB   (does nothing when OUTPUT_DB exists)
"""
import os
import sqlite3
import sys

FILES = {"n": "noun", "v": "verb", "a": "adj", "r": "adv"}

# WordNet pointer symbols -> jawjaw's Link names; other pointer kinds are left out.
LINKS = {"@": "hype", "@i": "inst", "~": "hypo", "~i": "hasi",
         "%m": "mmem", "%s": "msub", "%p": "mprt", "#m": "hmem", "#s": "hsub", "#p": "hprt",
         "=": "attr", "&": "sim", "*": "enta", ">": "caus",
         ";c": "dmnc", ";u": "dmnu", ";r": "dmnr", "-c": "dmtc", "-u": "dmtu", "-r": "dmtr",
         "^": "also", "!": "ants"}

SRC = "wn30"


def synset_id(offset, pos):
    return "%s-%s" % (offset, "a" if pos == "s" else pos)


def lemma(word):
    # adjective words may carry a syntactic marker such as "(a)" or "(ip)"
    return word.split("(")[0] if word.endswith(")") else word


def read_data(db, path):
    """Fills synset, synset_def and synlink; returns {(synset, lower lemma): lex_id}."""
    lexids = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            if line.startswith("  "):
                continue
            body, _, gloss = line.partition("|")
            fields = body.split()
            offset, pos = fields[0], fields[2]
            sid = synset_id(offset, pos)
            count = int(fields[3], 16)
            words = fields[4:4 + 2 * count:2]
            for word, lexid in zip(words, fields[5:5 + 2 * count:2]):
                lexids[(sid, lemma(word).lower())] = int(lexid, 16)
            at = 4 + 2 * count
            links = set()
            for i in range(int(fields[at])):
                symbol, target, target_pos = fields[at + 1 + 4 * i:at + 4 + 4 * i]
                if symbol in LINKS:
                    links.add((sid, synset_id(target, target_pos), LINKS[symbol], SRC))
            db.execute("INSERT INTO synset VALUES (?, ?, ?, ?)", (sid, sid[-1], lemma(words[0]), SRC))
            db.execute("INSERT INTO synset_def VALUES (?, 'eng', ?, 0)", (sid, gloss.strip()))
            db.executemany("INSERT INTO synlink VALUES (?, ?, ?, ?)", sorted(links))
    return lexids


def read_index(db, path, pos, lexids):
    """Fills word and sense, each word's senses in the order of its index line."""
    with open(path, encoding="utf-8") as f:
        for line in f:
            if line.startswith("  "):
                continue
            fields = line.split()
            word, synsets = fields[0], fields[-int(fields[2]):]
            wordid = db.execute("INSERT INTO word (lang, lemma, pron, pos) VALUES ('eng', ?, NULL, ?)",
                                (word, pos)).lastrowid
            for rank, offset in enumerate(synsets, 1):
                sid = synset_id(offset, pos)
                db.execute("INSERT INTO sense VALUES (?, ?, 'eng', ?, ?, 0, ?)",
                           (sid, wordid, rank, lexids.get((sid, word), 0), SRC))


def main(wordnet_dir, output):
    if os.path.exists(output):
        return
    os.makedirs(os.path.dirname(os.path.abspath(output)), exist_ok=True)
    if os.path.exists(output + ".tmp"):  # left by a build that was stopped
        os.remove(output + ".tmp")
    db = sqlite3.connect(output + ".tmp")
    db.executescript("""
        CREATE TABLE word (wordid INTEGER PRIMARY KEY, lang TEXT, lemma TEXT, pron TEXT, pos TEXT);
        CREATE TABLE sense (synset TEXT, wordid INTEGER, lang TEXT, rank INTEGER, lexid INTEGER,
                            freq INTEGER, src TEXT);
        CREATE TABLE synset (synset TEXT, pos TEXT, name TEXT, src TEXT);
        CREATE TABLE synset_def (synset TEXT, lang TEXT, def TEXT, sid INTEGER);
        CREATE TABLE synlink (synset1 TEXT, synset2 TEXT, link TEXT, src TEXT);
    """)
    for pos, name in FILES.items():
        lexids = read_data(db, os.path.join(wordnet_dir, "data." + name))
        read_index(db, os.path.join(wordnet_dir, "index." + name), pos, lexids)
    # the indexes jawjaw creates when they are missing
    db.executescript("""
        CREATE INDEX word_wordid_idx ON word (wordid);
        CREATE INDEX word_lemma_idx ON word (lemma, pos);
        CREATE INDEX sense_synset_idx ON sense (synset);
        CREATE INDEX sense_wordid_idx ON sense (wordid);
        CREATE INDEX synset_id_idx ON synset (synset);
        CREATE INDEX synset_name_idx ON synset (name);
        CREATE INDEX synset_def_id_idx ON synset_def (synset);
        CREATE INDEX synlink_idx ON synlink (synset1, link);
    """)
    db.commit()
    db.close()
    os.replace(output + ".tmp", output)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
