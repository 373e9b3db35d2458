-- Folder 2, level 10: 4 electron(s), a splitting one, target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {2, 138, 233}, score = {2, 32, 64, 128, 3, 3}, clouds = 3, revive = true,
	{4, 5.79, 2.01, -0.57, -2.88}, {2, 5.33, 2.79, 4.11, -0.27}, {3, 4.86, 2.01, -0.11, 1.76}, {1, 4.39, 2.79}}
